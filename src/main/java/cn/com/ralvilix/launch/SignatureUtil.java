/*
 * Computes a fingerprint of the app's own signing certificates: each certificate's bytes are SHA-1
 * hashed and Base64-encoded, and the results are joined with commas in the order the package
 * manager lists them.
 */
package cn.com.ralvilix.launch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * APK的签名工具函数
 */
public final class SignatureUtil {

    //返回签名证书的SHA1散列值
    public static String getSignatureHash(Context context) {

        StringBuilder builder = new StringBuilder();

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            final Signature[] signatures = pi.signatures;
            for (Signature signature : signatures) {
                byte[] bytes = signature.toByteArray();
                // A comma is appended after every hash, so two certificates build "A,B," before
                // the trailing comma is trimmed below.
                builder.append(sha1Base64(bytes)).append(",");
            }
            // Drops only the last separator, turning "A,B," into "A,B".
            builder.deleteCharAt(builder.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    private static String sha1Base64(byte[] bytes) {
        String sign = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

            byte[] digest = messageDigest.digest(bytes);

            // URL_SAFE | NO_WRAP | NO_PADDING
            sign = Base64.encodeToString(digest, 11);
        } catch (NoSuchAlgorithmException e) {
        }
        // Stays null if SHA-1 is unavailable, and StringBuilder then appends the text "null" for
        // that certificate.
        return sign;
    }
}
