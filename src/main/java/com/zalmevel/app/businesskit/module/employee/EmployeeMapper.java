/*
 * Converts employee and system-group records between the IM library's UserInfo, the server-side
 * UserData and stored EmployeeEntity rows. SysGroup and UserData become UserInfo, UserInfo goes
 * back to UserData, and lists of database rows are rebuilt into UserInfo with their JSON text
 * columns parsed. Avatar paths are turned into photo URLs through NewAPIConst.getPhotoUrl and
 * colour strings into int colours. Colour and JSON parse failures are printed and skipped, not
 * thrown. The mapper has no fields, so the one instance from getInstance carries no state between
 * calls.
 */
package com.zalmevel.app.businesskit.module.employee;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.app.businesslib.module.employee.client.EmployeeClient;
import com.zalmevel.app.businesslib.module.employee.client.result.AvatarData;
import com.zalmevel.app.businesslib.module.employee.client.result.UserData;
import com.zalmevel.app.businesslib.module.employee.database.EmployeeEntity;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.AvatarInfo;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.SysGroup;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmployeeMapper {
    /**
     * Builds a UserInfo for a system group. The User gets the literal "212121" as its first
     * argument and the group number, turned into a string, as its second; transformUserEntity
     * tests that same literal to choose its group branch. The group name is both the display name
     * and the avatar name, and the avatar URL comes from the image id with a null second argument.
     */
    public UserInfo transformUserData(SysGroup data){
        AvatarInfo avatarInfo = new AvatarInfo();
        avatarInfo.avatar = Uri.parse(NewAPIConst.getPhotoUrl(data.getImgid(),null));
        avatarInfo.name = data.getGroup_name();

        UserInfo employeeInfo = new UserInfo(new User("212121",data.getGroup() +""),data.getGroup_name(),avatarInfo);
        employeeInfo.setTypeIds(data.getTypesIds());
        employeeInfo.setGtype(data.getGtype() + "");
        employeeInfo.setSys_clear(data.getClear());
        employeeInfo.setIgnore(data.getIgnore());
        employeeInfo.setSys_enable(data.getEnable());
        employeeInfo.setSys_remind(data.getRemind());
        employeeInfo.setSys_top(data.getTop());

        employeeInfo.setDefmark(data.getDefmark());
        employeeInfo.setMark(data.getMark());
        employeeInfo.setJumpAll(data.getJumpAll());
        // Link wins when it is non-empty. Url is used only when link is null or empty, so a group
        // with both keeps link.
        if (!TextUtils.isEmpty(data.getLink())) {
            employeeInfo.setOpenUrl(data.getLink());
        }else {
            employeeInfo.setOpenUrl(data.getUrl());
        }
        employeeInfo.setAction(data.getAction());
        employeeInfo.setDescribe(data.getDescribe());
        employeeInfo.setId18nDesc(data.getId18nDesc());
        employeeInfo.setSshow(data.getSshow());
        employeeInfo.setSys_subscript(data.getSubscript());
        employeeInfo.setSys_order(data.getOrder());
        employeeInfo.setHideSender(data.getHideSender());
        return employeeInfo;
    }

    /**
     * Builds a UserInfo from a server UserData record. A null avatar leaves the result's avatar
     * info null. A present avatar gets a photo URL only when its path is non-empty, with the
     * record's sysId converted by WeaverIMClient.getSysIdParam as the second argument.
     */
    public UserInfo transformUserData(UserData data){
        AvatarData avatarInfo = data.getAvatar();

        AvatarInfo avatarInfo1 = null;
        if(avatarInfo != null){
            avatarInfo1 = new AvatarInfo();
            if(!TextUtils.isEmpty(avatarInfo.getPath())){
                avatarInfo1.avatar = Uri.parse(NewAPIConst.getPhotoUrl(avatarInfo.getPath(), WeaverIMClient.getSysIdParam(data.getSysId())));
            }
            avatarInfo1.name = avatarInfo.getShowName();
            if(!TextUtils.isEmpty(avatarInfo.getShowColor())){
                // Color.parseColor throws on text it cannot read, such as "blue1"; the error is
                // printed and color is left unchanged.
                try{
                    avatarInfo1.color = Color.parseColor(avatarInfo.getShowColor());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        UserInfo employeeInfo = new UserInfo(data.getImCid(),data.getId(),data.getName(),
                avatarInfo1);
        // Only when both sys ids are non-empty, the primary and sys identities swap. Example:
        // imCid "a", id "1", sys_imcid "b", sys_empid "2" gives a UserInfo with cid "b" and uid
        // "2", and the original "1" and "a" stored in sys_empid and sys_imcid.
        if(!TextUtils.isEmpty(data.getSys_imcid())&&!TextUtils.isEmpty(data.getSys_empid())){
             employeeInfo = new UserInfo(data.getSys_imcid(),data.getSys_empid(),data.getName(),avatarInfo1);
            //自己的emuser不要存了这里的id
            employeeInfo.setSys_empid(data.getId());
            //这里的imcid存到另一个字段上
            employeeInfo.setSys_imcid(data.getImCid());
        }

        employeeInfo.setWorkState(data.getWorkstate());
        employeeInfo.setGender(data.getGender());
        employeeInfo.setPinyin(data.getPinyin());
        employeeInfo.setDepartment(data.getDepartment());
        employeeInfo.setPosition(data.getPosition());
        employeeInfo.setTeam(data.getTeam());
        employeeInfo.setSend(data.getSend());
        // update_temp is stamped with the mapping time, not taken from the record, whereas
        // transformUserEntity restores the stored update_tag.
        employeeInfo.setUpdate_temp(System.currentTimeMillis());
        employeeInfo.setSubCompany(data.getSubCompany());
        employeeInfo.setSysId(data.getSysId());
        employeeInfo.setMobile(data.getMobile());
        employeeInfo.setTelephone(data.getTelephone());
        employeeInfo.setStatus(data.getStatus());
        employeeInfo.setLogogram(data.getLogogram());
        // extendMap is stored as a string from IMUtils.getObjectToString. transformUserInfo later
        // reads that string back through new JSONObject. A null map leaves the field untouched.
        if(data.getExtendMap() != null){
            employeeInfo.setExtendMap(IMUtils.getObjectToString(data.getExtendMap()));
        }
        employeeInfo.setJobNum(data.getJobNum());
        return employeeInfo;
    }

    /**
     * Converts a UserInfo back to UserData. A null argument yields an empty UserData, never null.
     * A non-null one always gets an AvatarData, which stays empty when there is no avatar info.
     * The path written back is the full avatar URL string, not the original photo path.
     */
    public UserData transformUserInfo(UserInfo userInfo){
        UserData userData = new UserData();
        try{
            if(userInfo!=null){
                AvatarData avatarInfo = new AvatarData();
                if(userInfo.getAvatarInfo()!=null){
                   AvatarInfo avatarInfo1 =  userInfo.getAvatarInfo();
                   if(avatarInfo1.avatar!=null){
                       avatarInfo.setPath(avatarInfo1.avatar.toString());
                   }
                   // A color of 0 counts as no colour. Otherwise the alpha byte is masked off and
                   // six uppercase hex digits are written: 0xFF3366CC becomes "#3366CC", which
                   // Color.parseColor in the other methods reads back as an opaque colour.
                   if(avatarInfo1.color != 0){
                         avatarInfo.setShowColor(String.format("#%06X",(0xFFFFFF&avatarInfo1.color)));
                   }
                   avatarInfo.setShowName(avatarInfo1.name);
                }
                userData.setAvatar(avatarInfo);
                userData.setImCid(userInfo.getCid());
                userData.setId(userInfo.getUid());
                userData.setName(userInfo.getName());
                userData.setWorkstate(userInfo.getWorkState());
                userData.setSend(userInfo.getSend());
                userData.setPinyin(userInfo.getPinyin());
                userData.setLogogram(userInfo.getLogogram());
                // Only 1 and 2 map to gender strings; any other value leaves gender unset on the
                // UserData.
                if(userInfo.getGender() == 1){
                    userData.setGender("male");
                }else if(userInfo.getGender() == 2){
                    userData.setGender("female");
                }
                userData.setTeam(userInfo.getTeam());
                userData.setDepartment(userInfo.getDepartment());
                userData.setPosition(userInfo.getPosition());
                userData.setSubCompany(userInfo.getSubCompany());
                userData.setMobile(userInfo.getMobile());
                userData.setTelephone(userInfo.getTelephone());
                userData.setSysId(userInfo.getSysId());
                userData.setStatus(userInfo.getStatus());
                userData.setJobNum(userInfo.getJobNum());
                // A malformed extendMap string throws here and jumps to the outer catch, which
                // logs it. Fields set before this point remain on the returned object.
                if(!TextUtils.isEmpty(userInfo.getExtendMap())){
                    userData.setExtendMap(new JSONObject(userInfo.getExtendMap()));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return userData;
    }

    /**
     * Produces the same mapping as transformUserData(UserData), but the plain UserInfo starts from
     * cid and uid only. Name and avatar are then set after the swap check, so both branches end
     * with the same name and avatar info.
     */
    public UserInfo transformUserDataWithoutCid(UserData data){
        AvatarData avatarInfo = data.getAvatar();

        AvatarInfo avatarInfo1 = null;
        if(avatarInfo != null){
            avatarInfo1 = new AvatarInfo();
            if(!TextUtils.isEmpty(avatarInfo.getPath())){
                avatarInfo1.avatar = Uri.parse(NewAPIConst.getPhotoUrl(avatarInfo.getPath(), WeaverIMClient.getSysIdParam(data.getSysId())));
            }
            avatarInfo1.name = avatarInfo.getShowName();
            if(!TextUtils.isEmpty(avatarInfo.getShowColor())){
                try{
                    avatarInfo1.color = Color.parseColor(avatarInfo.getShowColor());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        UserInfo employeeInfo = new UserInfo(data.getImCid(),data.getId());
        // Same swap as in transformUserData: the sys ids become the primary cid and uid, and the
        // record's own imCid and id move into the sys fields.
        if(!TextUtils.isEmpty(data.getSys_imcid())&&!TextUtils.isEmpty(data.getSys_empid())){
            employeeInfo = new UserInfo(data.getSys_imcid(),data.getSys_empid(),data.getName(),avatarInfo1);
            employeeInfo.setSys_empid(data.getId());
            employeeInfo.setSys_imcid(data.getImCid());
        }
        employeeInfo.setName(data.getName());
        employeeInfo.setAvatarInfo(avatarInfo1);

        employeeInfo.setWorkState(data.getWorkstate());
        employeeInfo.setGender(data.getGender());
        employeeInfo.setPinyin(data.getPinyin());
        employeeInfo.setDepartment(data.getDepartment());
        employeeInfo.setPosition(data.getPosition());
        employeeInfo.setTeam(data.getTeam());
        employeeInfo.setSend(data.getSend());

        employeeInfo.setDepartment(data.getDepartment());
        employeeInfo.setPosition(data.getPosition());
        employeeInfo.setSubCompany(data.getSubCompany());
        employeeInfo.setSysId(data.getSysId());
        employeeInfo.setMobile(data.getMobile());
        employeeInfo.setTelephone(data.getTelephone());
        // As in transformUserData, update_temp records the mapping time, not a value from the
        // record.
        employeeInfo.setUpdate_temp(System.currentTimeMillis());
        employeeInfo.setStatus(data.getStatus());
        employeeInfo.setLogogram(data.getLogogram());
        if(data.getExtendMap() != null){
            employeeInfo.setExtendMap(IMUtils.getObjectToString(data.getExtendMap()));
        }
        employeeInfo.setJobNum(data.getJobNum());
        return employeeInfo;
    }

    /**
     * Rebuilds UserInfo objects from stored rows, keeping their order. Rows with an empty cid or
     * id are dropped, so the result can be shorter than the input, and an empty list yields an
     * empty list.
     */
    public List<UserInfo> transformUserEntity(List<EmployeeEntity> lists){
        List<UserInfo> listUserList = new ArrayList<>();
        for(EmployeeEntity employeeEntity : lists){
            if(!TextUtils.isEmpty(employeeEntity.cid)&&!TextUtils.isEmpty(employeeEntity.id)){

                AvatarInfo avatarInfo = new AvatarInfo();
                if (!TextUtils.isEmpty(employeeEntity.avatar)) {
                    // extra_2 is handed to getSysIdParam for the photo URL; the same column
                    // becomes the UserInfo's sysId further down.
                    avatarInfo.avatar = Uri.parse(NewAPIConst.getPhotoUrl(employeeEntity.avatar, WeaverIMClient.getSysIdParam(employeeEntity.extra_2)));
                }
                // A bad avatar_background is printed and leaves color unchanged; the row is still
                // added.
                if (!TextUtils.isEmpty(employeeEntity.avatar_background)) {
                    try {
                        avatarInfo.color = Color.parseColor(employeeEntity.avatar_background);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                UserInfo employeeInfo = new UserInfo(employeeEntity.cid,employeeEntity.id,employeeEntity.name,avatarInfo);
                // Rows whose cid equals the literal used by transformUserData(SysGroup) take the
                // group branch. Their options are read from system_options JSON instead of person
                // columns, and their avatar gets no name.
                if(employeeEntity.cid.equals("212121")){
                    //是群
                    employeeInfo.setDefmark(employeeEntity.defmark);
                    employeeInfo.setOpenUrl(employeeEntity.open_link);
                    employeeInfo.setAction(employeeEntity.open_action);
                    employeeInfo.setSshow(employeeEntity.extra_3);
                    //放入扩展字段
                    if(!TextUtils.isEmpty(employeeEntity.system_options)){
                        try{
                            JSONObject jsonObject = new JSONObject(employeeEntity.system_options);
                            String typeIds = jsonObject.optString("typeids");
                            if(!TextUtils.isEmpty(typeIds)){
                                // typeids is comma-separated: "3,7" gives [3, 7]. A non-numeric or
                                // spaced entry such as "3, 7" makes Integer.parseInt throw.
                                // Control then jumps to the catch below, so gtype, top and every
                                // later option stay unset for that row.
                                String[] split = typeIds.split(",");
                                List<Integer> listTypes = new ArrayList<>();
                                for(String str : split){
                                    listTypes.add(Integer.parseInt(str));
                                }
                                employeeInfo.setTypeIds(listTypes);
                            }
                            // optString and optInt return "" and 0 for missing keys, so an absent
                            // option sets an empty or zero value rather than throwing.
                            employeeInfo.setGtype(jsonObject.optString(EmployeeClient.Gtype));
                            employeeInfo.setSys_top(jsonObject.optInt(EmployeeClient.Top));
                            employeeInfo.setSys_remind(jsonObject.optInt(EmployeeClient.Remind));
                            employeeInfo.setSys_enable(jsonObject.optInt(EmployeeClient.Enable));
                            employeeInfo.setSys_clear(jsonObject.optInt(EmployeeClient.Clear));
                            employeeInfo.setIgnore(jsonObject.optInt(EmployeeClient.IGNORE));
                            employeeInfo.setMark(jsonObject.optString(EmployeeClient.Mark));

                            employeeInfo.setJumpAll(jsonObject.optInt(EmployeeClient.JumpAll));
                            employeeInfo.setDescribe(jsonObject.optString(EmployeeClient.Descrption));
                            employeeInfo.setId18nDesc(jsonObject.optString(EmployeeClient.id18nDes));
                            employeeInfo.setSys_order(jsonObject.optInt(EmployeeClient.order));
                            employeeInfo.setHideSender(jsonObject.optInt(EmployeeClient.hideSender));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{
                    //是人
                    avatarInfo.name = employeeEntity.avatar_name;
                    employeeInfo.setPinyin(employeeEntity.pinyin);
                    employeeInfo.setGender(employeeEntity.gender);
                }

                // These columns are copied for both groups and persons, after the branch-specific
                // fields.
                employeeInfo.setWorkState(employeeEntity.work_state);
                employeeInfo.setTeam(employeeEntity.team);
                employeeInfo.setSend(employeeEntity.send);
                employeeInfo.setUpdate_temp(employeeEntity.update_tag);
                employeeInfo.setPosition(employeeEntity.position);
                employeeInfo.setDepartment(employeeEntity.department);
                employeeInfo.setSubCompany(employeeEntity.extra_1);
                employeeInfo.setSysId(employeeEntity.extra_2);

                employeeInfo.setStatus(employeeEntity.status);
                employeeInfo.setMobile(employeeEntity.mobile);
                employeeInfo.setTelephone(employeeEntity.telephone);
                employeeInfo.setSubCompany(employeeEntity.subcompany);
                employeeInfo.setLogogram(employeeEntity.extra_4);
                employeeInfo.setExtendMap(employeeEntity.extend_map);
                employeeInfo.setJobNum(employeeEntity.jobNum);
                // emuser is a JSON object whose sys_empid and sys_imcid keys fill the sys fields
                // set in the swap branches above. Missing keys give empty strings. Malformed JSON
                // is printed and leaves both fields unset, but the row is still added.
                if(!TextUtils.isEmpty(employeeEntity.emuser)){
                    try{
                        JSONObject jsonObject = new JSONObject(employeeEntity.emuser);
                        String sys_empid = jsonObject.optString("sys_empid");
                        String sys_imcid = jsonObject.optString("sys_imcid");
                        employeeInfo.setSys_empid(sys_empid);
                        employeeInfo.setSys_imcid(sys_imcid);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                listUserList.add(employeeInfo);
            }

        }
        return listUserList;
    }

    /**单例模式*/
    private EmployeeMapper(){}
    /**
     * Returns the shared instance. The holder class, and with it the instance, is created on the
     * first call only, and JVM class initialisation guarantees this happens once even with
     * concurrent callers.
     */
    public static EmployeeMapper getInstance(){
        return EmployeeMapper.SingletonHolder.sInstance;
    }
    private static class SingletonHolder {
        private static final EmployeeMapper sInstance = new EmployeeMapper();
    }
}
