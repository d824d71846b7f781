/*
 * Holds the content of one message as a set of mostly String fields plus nested Parcelable parts:
 * text segments in dt, senders in sus, reply and reference messages, system data and several
 * lists. Almost every member is a plain getter or setter. The real logic is in writeToParcel and
 * readFromParcel, which must walk the fields in the same order, and in senderIsMe, which compares
 * the sender ids with the login ids read from SharedPreferencesUtil. Message keeps one Msg in its
 * msgO field and reads em and ns from it.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收到的完整消息
 */
public class Msg implements Parcelable {

    /**
     * ver, guid, cnt, idx, type and dev keep these string defaults only in instances built with
     * the no-argument constructor. readFromParcel overwrites them with whatever was written,
     * including null.
     */
    private String ver = "1";
    private String guid = "0";
    private String cnt = "0";
    private String idx = "0";
    private String type = "1";    //消息体type
    private String typeBak;
    private String suid;    //sender uid
    private String scid;    //sender cid
    private String sname;
    private ArrayList<MsgDataValue> dt;//可能存在多段消息
    private ArrayList<MsgSenderData> sus;//可能存在多个发送者
    private MsgDataValue td;
    private SysDataValue sys;
    private String LocalPath;
    private String dev = "1";
    private String display;
    //回复消息
    private Rmsg rmsg;
    /**
     * Shares the Rmsg type with rmsg and is parcelled right after it, read back with the same
     * class loader.
     */
    private Rmsg ref;
    private String oid;
    private String ext;
    private String mid;
    private String tf;

    private TkId tk;

    private String cm;

    private Bts bts;

    private Sp sp;

    private String rs18n;

    private String nmv;

    private String entityTempUpsParam;
    private String bgc;



    private String tfst;
    private String rtime;
    private String sysId;
    private String weaOaId;
    private ArrayList<MsgSaData> sa;

    private String des;

    //消息撤回
    private String del;

    private ArrayList<MsgSaData> sb;

    private String ns;

    //CC
    private List<String> opm;
    private List<String> opb;
    /**
     * Backing field for getCc and setCc. It is parcelled with the untyped writeList and
     * readArrayList, unlike the other lists, which use typed or string-list calls.
     */
    private List<MsgDataCcValue> scc;


    private String em;

    /**
     * Among this class's methods only readFromParcel assigns dlf, so a Msg built with the
     * no-argument constructor returns null here.
     */
    public String getDlf() {
        return dlf;
    }

    private String dlf;

    /**
     * Message.isUpdateSession reads this value and gives false only when it equals "1".
     */
    public String getNs() {
        return ns;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }




    public ArrayList<MsgSaData> getSa() {
        return sa;
    }

    public void setSa(ArrayList<MsgSaData> sa) {
        this.sa = sa;
    }

    public ArrayList<MsgSaData> getSb() {
        return sb;
    }

    public void setSb(ArrayList<MsgSaData> sb) {
        this.sb = sb;
    }




    public String getTfst() {
        return tfst;
    }
    public void setTfst(String tfst) {
        this.tfst = tfst;
    }
    public String getRtime() {
        return rtime;
    }

    public void setRtime(String rtime) {
        this.rtime = rtime;
    }
    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
    public Sp getSp() {
        return sp;
    }

    public void setSp(Sp sp) {
        this.sp = sp;
    }

    public List<String> getOpm() {
        return opm;
    }

    public void setOpm(List<String> opm) {
        this.opm = opm;
    }

    public List<String> getOpb() {
        return opb;
    }

    public void setOpb(List<String> opb) {
        this.opb = opb;
    }

    public String getDel() {
        return del;
    }

    public void setDel(String del) {
        this.del = del;
    }

    public String getBgc() {
        return bgc;
    }

    public void setBgc(String bgc) {
        this.bgc = bgc;
    }

    public String getEm() {
        return em;
    }

    public void setEm(String em) {
        this.em = em;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getWeaOaId() {
        return weaOaId;
    }

    public void setWeaOaId(String weaOaId) {
        this.weaOaId = weaOaId;
    }

    public List<MsgDataCcValue> getCc() {
        return scc;
    }

    public void setCc(List<MsgDataCcValue> cc) {
        this.scc = cc;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCnt() {
        return cnt;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeBak() {
        return typeBak;
    }

    public void setTypeBak(String typeBak) {
        this.typeBak = typeBak;
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getScid() {
        return scid;
    }

    public void setScid(String scid) {
        this.scid = scid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public ArrayList<MsgDataValue> getDt() {
        return dt;
    }

    public ArrayList<MsgSenderData> getSus() {
        return sus;
    }

    public void setSus(ArrayList<MsgSenderData> sus) {
        this.sus = sus;
    }


    public void setDt(ArrayList<MsgDataValue> dt) {
        this.dt = dt;
    }

    public Etpl getEtpl() {
        return etpl;
    }

    public void setEtpl(Etpl etpl) {
        this.etpl = etpl;
    }

    private Etpl etpl;

    public MsgDataValue getTd() {
        return td;
    }

    public void setTd(MsgDataValue td) {
        this.td = td;
    }

    public SysDataValue getSys() {
        return sys;
    }

    public void setSys(SysDataValue sys) {
        this.sys = sys;
    }

    public String getLocalPath() {
        return LocalPath;
    }

    public void setLocalPath(String localPath) {
        this.LocalPath = localPath;
    }


    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public Rmsg getRmsg() {
        return rmsg;
    }

    public void setRmsg(Rmsg rmsg) {
        this.rmsg = rmsg;
    }

    public Rmsg getRef() {
        return ref;
    }

    public void setRef(Rmsg ref) {
        this.ref = ref;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getTf() {
        return tf;
    }

    public void setTf(String tf) {
        this.tf = tf;
    }

    public TkId getTk() {
        return tk;
    }

    public void setTk(TkId tk) {
        this.tk = tk;
    }

    public String getCm() {
        return cm;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public Bts getBts() {
        return bts;
    }

    public void setBts(Bts bts) {
        this.bts = bts;
    }

    public String getRs18n() {
        return rs18n;
    }

    public void setRs18n(String rs18n) {
        this.rs18n = rs18n;
    }

    public String getNmv() {
        return nmv;
    }

    public void setNmv(String nmv) {
        this.nmv = nmv;
    }

    public String getEntityTempUpsParam() {
        return entityTempUpsParam;
    }

    public void setEntityTempUpsParam(String entityTempUpsParam) {
        this.entityTempUpsParam = entityTempUpsParam;
    }

    /**
     * The field order here is the wire format readFromParcel expects; it follows neither the
     * declaration order nor the getters. A new field must be added at the same position in both
     * methods. writeTypedList records null lists, so createTypedArrayList gives null back for
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ver);
        dest.writeString(guid);
        dest.writeString(cnt);
        dest.writeString(idx);
        dest.writeString(type);
        dest.writeString(typeBak);
        dest.writeString(suid);
        dest.writeString(scid);
        dest.writeString(sname);
        dest.writeTypedList(dt);
        dest.writeParcelable(td, flags);
        dest.writeParcelable(sys, flags);
        dest.writeString(LocalPath);
        dest.writeString(dev);
        dest.writeString(display);
        dest.writeParcelable(rmsg, flags);
        dest.writeParcelable(ref, flags);
        dest.writeString(oid);
        dest.writeString(ext);
        dest.writeString(mid);
        dest.writeString(tf);
        dest.writeParcelable(tk, flags);
        dest.writeString(entityTempUpsParam);
        dest.writeString(cm);
        dest.writeString(em);
        dest.writeParcelable(etpl, flags);
        dest.writeString(bgc);
        dest.writeString(del);
        dest.writeString(sysId);
        dest.writeString(weaOaId);
        dest.writeString(des);
        dest.writeParcelable(bts, flags);
        // linkParam is declared at the bottom of the class but parcelled here, between bts and
        // sus; its read in readFromParcel sits at the same position.
        dest.writeParcelable(linkParam, flags);
        dest.writeTypedList(sus);
        dest.writeString(tfst);
        dest.writeString(rtime);
        dest.writeTypedList(sa);
        dest.writeParcelable(sp, flags);
        // String lists are paired with createStringArrayList on the read side, which yields a new
        // ArrayList, or null when a null list was written.
        dest.writeStringList(opm);
        dest.writeStringList(opb);
        dest.writeString(rs18n);
        dest.writeString(nmv);
        dest.writeTypedList(sb);
        dest.writeString(ns);
        dest.writeString(dlf);
        // writeList writes each MsgDataCcValue element with its type information; readArrayList
        // restores them using MsgDataCcValue's class loader.
        dest.writeList(scc);

    }

    /**
     * Public so a caller can refill an existing Msg. Every read assigns its field, so defaults
     * such as ver = "1" are replaced, even by null, and reads must match writeToParcel one for
     * one.
     */
    public void readFromParcel(Parcel parcel) {
        ver= parcel.readString();
        guid= parcel.readString();
        cnt= parcel.readString();
        idx= parcel.readString();
        type= parcel.readString();
        typeBak= parcel.readString();
        suid= parcel.readString();
        scid= parcel.readString();
        sname= parcel.readString();
        // Builds a new list through MsgDataValue.CREATOR, returning null when writeTypedList was
        // given null.
        dt=parcel.createTypedArrayList(MsgDataValue.CREATOR);
        td= parcel.readParcelable(MsgDataValue.class.getClassLoader());
        sys= parcel.readParcelable(SysDataValue.class.getClassLoader());
        LocalPath= parcel.readString();
        dev= parcel.readString();
        display= parcel.readString();
        rmsg= parcel.readParcelable(Rmsg.class.getClassLoader());
        ref= parcel.readParcelable(Rmsg.class.getClassLoader());
        oid= parcel.readString();
        ext= parcel.readString();
        mid= parcel.readString();
        tf= parcel.readString();
        tk= parcel.readParcelable(TkId.class.getClassLoader());
        entityTempUpsParam= parcel.readString();
        cm= parcel.readString();
        em= parcel.readString();
        etpl= parcel.readParcelable(Etpl.class.getClassLoader());
        bgc= parcel.readString();
        del= parcel.readString();
        sysId= parcel.readString();
        weaOaId= parcel.readString();
        des= parcel.readString();
        bts= parcel.readParcelable(Bts.class.getClassLoader());
        linkParam= parcel.readParcelable(LinkParam.class.getClassLoader());
        sus= parcel.createTypedArrayList(MsgSenderData.CREATOR);
        tfst= parcel.readString();
        rtime= parcel.readString();
        sa= parcel.createTypedArrayList(MsgSaData.CREATOR);
        sp= parcel.readParcelable(Sp.class.getClassLoader());
        opm= parcel.createStringArrayList();
        opb= parcel.createStringArrayList();
        rs18n= parcel.readString();
        nmv= parcel.readString();
        sb= parcel.createTypedArrayList(MsgSaData.CREATOR);
        ns= parcel.readString();
        dlf= parcel.readString();
        // readArrayList returns a raw ArrayList; its elements are built with MsgDataCcValue's
        // class loader, and their type is not checked when the list is assigned to scc.
        scc= parcel.readArrayList(MsgDataCcValue.class.getClassLoader());

    }


    /**
     * Delegates to the protected constructor, which fills the new instance through readFromParcel.
     * Message reads its msgO with readParcelable and Msg's class loader, which locates this
     * CREATOR.
     */
    public static final Creator<Msg> CREATOR = new Creator<Msg>() {
        @Override
        public Msg createFromParcel(Parcel source) {
            return new Msg(source);
        }

        @Override
        public Msg[] newArray(int size) {
            return new Msg[size];
        }
    };


    public Msg() {
    }

    protected Msg(Parcel in) {
        readFromParcel(in);
    }




    /**
     * 0 declares that the parcelled form holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * True only when scid equals the stored login cid and suid equals the stored login uid.
     * TextUtils.equals treats two nulls as equal, so a Msg with no sender ids matches when both
     * login values are also null. The same cid with a different uid gives false.
     */
    public boolean senderIsMe() {
        return TextUtils.equals(scid, SharedPreferencesUtil.getLoginCid())
                &&TextUtils.equals(suid, SharedPreferencesUtil.getLoginUid());

    }



    public LinkParam getLinkParam() {
        return linkParam;
    }

    public void setLinkParam(LinkParam linkParam) {
        this.linkParam = linkParam;
    }

    private LinkParam linkParam;


}
