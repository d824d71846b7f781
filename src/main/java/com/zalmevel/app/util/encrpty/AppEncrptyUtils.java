/*
 * Converts strings to and from a symmetric-cipher ciphertext, and decrypts RSA ciphertext block by
 * block. The two DES paths mirror each other. Encryption takes the UTF-8 bytes, runs
 * EncryptUtils.encryptDES with a fixed key, the chosen transformation and EncrptyKeys.iv, then
 * Base64-encodes the result. Decryption reverses these steps with the same key and IV, so both
 * sides must use the same TransformationType. The RSA path reads a Base64 PKCS#8 private key and
 * gets its transformation name from assadfad().
 */
package com.zalmevel.app.util.encrpty;

import android.util.Base64;

import com.blankj.utilcode.util.EncryptUtils;
import com.zalmevel.app.util.net.NetVertifyUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 加密工具类
 */
public class AppEncrptyUtils {


    /**
     * 加密，默认 DES/CBC
     * @param result  被加密数据
     * @return 加密后字符串
     */
    public static String setEncrpty(String result){
        return setEncrpty(null,result);
    }

    /**
     * 加密
     * @param type 加密方式
     * @param result 被加密数据
     * @return 加密后字符串
     */
    public static String setEncrpty(EncrptyKeys.TransformationType type, String result){
        if(type==null) {
            type = EncrptyKeys.TransformationType.TRAN_ENCRPTY_DES_CBC;
        }
        // Key bytes and IV must match those in getDecrypty; changing either here alone makes
        // existing ciphertext undecryptable.
        byte[] encryptDES = EncryptUtils.encryptDES(result.getBytes((StandardCharsets.UTF_8)), "YOUR_DES_KEY_HERE".getBytes(), type.getTranfrmation(),EncrptyKeys.iv);
        try {
            // Flag 0 is Base64.DEFAULT, which wraps long output with line breaks.
            return Base64.encodeToString(encryptDES,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密，默认 DES/CBC
     * @param result 被解密字符串
     * @return 解密后 string
     */
    public static String getDecrypty(String result){
        return getDecrypty(null,result);
    }

    /**
     * 解密，默认 DES/CBC
     * @param type 加密方式
     * @param result 被解密字符串
     * @return 解密后 string
     */
    public static String getDecrypty(EncrptyKeys.TransformationType type,String result){
        if(type==null) {
            type = EncrptyKeys.TransformationType.TRAN_ENCRPTY_DES_CBC;
        }
        // Input must be the Base64 text produced by setEncrpty with the same type.
        byte[] decodeBase64 =  Base64.decode( result,0);
        byte[] decode =  EncryptUtils.decryptDES(decodeBase64, "YOUR_DES_KEY_HERE".getBytes(), type.getTranfrmation(), EncrptyKeys.iv);
        try {
            // Uses the platform default charset, which is UTF-8 on Android, so text encrypted as
            // UTF-8 in setEncrpty round-trips.
            return new String(decode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 分段解密
     * @param sResultStr  被加密数据
     * @param privateKey    私钥
     * @return  解密后的数据
     * @throws Exception
     */
    public static String rsaSegmentDecrypt(String sResultStr,String privateKey) throws Exception {

        byte[] sResultByte = Base64.decode(sResultStr,0);
        byte[] privateKeyToBytes = Base64.decode(privateKey,0);
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec5 = new PKCS8EncodedKeySpec(privateKeyToBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec5);
        //1.初始化密码
        Cipher cipher = Cipher.getInstance(assadfad());//Java默认的"RSA"="RSA/ECB/PKCS1Padding"
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        //2.获取数据长度
        int inputLen = sResultByte.length;
        System.out.println(inputLen);
        //3.准备容器，用于将解密数据存放到
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;//对数据进行解密，可能需要分多段 解密 存放的容器
        int i = 0;
        // 4.准备进入循环，利用循环判断是否解密完成，通过每次解密偏移位置来判断
        while (inputLen - offSet > 0) {
            // Each 128-byte chunk is one RSA ciphertext block, as with a 1024-bit key. For
            // inputLen 256, the first pass takes bytes 0-127. The second pass has 128 left, which
            // is not over 128, so the else branch takes the final 128. offSet then reaches 256 and
            // the loop ends.
            if (inputLen - offSet > 128) {//每段最多128字节
                cache = cipher.doFinal(sResultByte, offSet, 128);//返回的是解密后的数据存放在cache中
            } else {
                cache = cipher.doFinal(sResultByte, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);//真正存放数据是在ByteArrayOutputStream（）中
            i++;
            offSet = i * 128;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        //5.按照字符集要求进行转码
        return new String(decryptedData, "utf-8");
    }

    // 拼接 RSA 解密所用的 Cipher 转换名
    public static String assadfad(){
        // Joins fragments from this class and NetVertifyUtil in a fixed order to form the name
        // passed to Cipher.getInstance. Reordering the calls or editing any fragment changes that
        // name.
        return asd() + qvvdf() + NetVertifyUtil.hghsa() + avas() + NetVertifyUtil.qgnfaa() + sdafkl() + ygs() + aafnsd() + NetVertifyUtil.ujswr() + NetVertifyUtil.lsecw();
    }

    public static String aafnsd() {
        return "Pa";
    }

    public static String asd() {
        return "R";
    }

    public static String avas() {
        return "B/";
    }

    public static String qvvdf() {
        return "SA/";
    }

    public static String sdafkl() {
        return "C";
    }

    public static String ygs() {
        return "S1";
    }
}
