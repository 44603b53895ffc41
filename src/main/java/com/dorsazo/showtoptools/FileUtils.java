/*
 * Helpers behind a file browser that classify files by extension and build lists of FileEntity
 * rows for one directory or a whole tree. They also launch viewers, players and the package
 * installer through intents, show a simple alert, and look up storage volumes. getFileType feeds
 * the listing methods, which turn each File into a FileEntity carrying one of the TYPE_ constants.
 * The volume helpers reach StorageVolume.getPath by reflection and return either every volume path
 * or the description of the one matching a given path.
 */
package com.dorsazo.showtoptools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dorsazo.showtoptools.usb.PictureActivity;
import com.dorsazo.showtoptools.usb.SurfaceActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Log tag shared by every method here.
     */
    public static final String TAG = "SDX";
    /**
     * TYPE_ values label FileEntity rows. getFileType returns them for known extensions and -1
     * otherwise, while TYPE_DIR and TYPE_ROOT are set only by the listing code.
     */
    public static final int TYPE_DIR = 0;
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_PIC = 3;
    public static final int TYPE_APK = 4;
    public static final int TYPE_ZIP = 5;
    public static final int TYPE_DOC = 6;
    public static final int TYPE_OTHER = 7;
    public static final int TYPE_ROOT = 8;


    /**
     * Matches the lowercased path against fixed extension lists in this order: documents, APK,
     * archives, audio, video, pictures. For example, "Movie.MKV" becomes "movie.mkv" and returns
     * TYPE_VIDEO, while "notes.txt" returns -1. A null path throws.
     */
    public static int getFileType(String path) {
        String str = path.toLowerCase();
        if (str.endsWith(".doc") || str.endsWith(".docx") || str.endsWith(".xls") || str.endsWith(".xlsx") || str.endsWith(".ppt") || str.endsWith(".pptx")) {
            return TYPE_DOC;
        }
        if (str.endsWith(".apk")) {
            return TYPE_APK;
        }
        // Only the ending is checked, so a name like backup.tar.gz is classed as an archive.
        if (str.endsWith(".zip") || str.endsWith(".rar") || str.endsWith(".tar") || str.endsWith(".gz")) {
            return TYPE_ZIP;
        }
        if (str.endsWith(".mp3") || str.endsWith(".ape") || str.endsWith(".flac") || str.endsWith(".m4a") || str.endsWith(".wav") || str.endsWith(".aac")) {
            return TYPE_MUSIC;
        }
        if (str.endsWith(".mp4") || str.endsWith(".mkv") || str.endsWith(".avi") || str.endsWith(".rmvb") || str.endsWith(".rm") || str.endsWith(".mov") || str.endsWith(".mpeg")) {
            return TYPE_VIDEO;
        }
        if (str.endsWith(".png") || str.endsWith(".jpg") || str.endsWith(".bmp") || str.endsWith(".gif")) {
            return TYPE_PIC;
        }
        return -1;
    }

    /**
     * Walks the tree under path depth first and appends an entry for each file whose name ends in
     * ".apk". The match is case-sensitive, and type is stored on each entry rather than used as a
     * filter. The same list is passed down through the recursion and returned, so callers get back
     * the list they passed in, grown.
     */
    public static List<FileEntity> getAllTypeFile(String path,List<FileEntity> apkList,int type ) {

        File fatherFile = new File(path);

        File[] files = fatherFile.listFiles();
        // listFiles gives null for a missing or unreadable directory or for a plain file. That
        // level is then skipped and the list is returned unchanged.
        if (files!=null){

            for (File file : files) {
                if (file.isDirectory()) {
                    apkList = getAllTypeFile(file.getPath(), apkList, type);
                } else {
                    String fileName = file.getName();
                    if (fileName.endsWith(".apk")){
                        Log.i(TAG,"fileName = "+fileName);
                        FileEntity myFile = new FileEntity(fileName, file.getPath(), type,"","");
                        apkList.add(myFile);
                    }

                }
            }
        }

        return apkList;
    }



    /**
     * Lists one directory level for the browser. A back row comes first when path differs from
     * rootPath, followed by visible subdirectories, videos and pictures in listFiles order; all
     * other files are left out.
     */
    public static List<FileEntity> initFileList(Context context, String path, String rootPath) {
        List<FileEntity> fileList = new ArrayList<>();
        File fatherFile = new File(path);
        File[] files = fatherFile.listFiles();
        // TextUtils.equals treats two nulls as equal. The back row carries the current path, not
        // its parent, and uses TYPE_ROOT as its marker.
        if (!TextUtils.equals(rootPath, path)){
            FileEntity myFile = new FileEntity(context.getResources().getString(R.string.back), path, TYPE_ROOT,"","");
            fileList.add(myFile);
        }
        // An unreadable path returns null even when a back row was already built, so callers must
        // check for null.
        if (files == null)
            return null;
        for (File file : files) {
            // Names starting with a dot are treated as hidden and skipped.
            if (!file.getName().substring(0, 1).equals(".")) {
                FileEntity myFile;
                if (file.isDirectory()) {
                    myFile = new FileEntity(file.getName(), file.getPath(), TYPE_DIR,"","");
                    fileList.add(myFile);
                } else {
                    if (FileUtils.getFileType(file.getPath())== TYPE_VIDEO) {
                        myFile = new FileEntity(file.getName(), file.getPath(), TYPE_VIDEO,"","");
                        fileList.add(myFile);
                    }else if(FileUtils.getFileType(file.getPath())== TYPE_PIC){
                        myFile = new FileEntity(file.getName(), file.getPath(), TYPE_PIC,"","");
                        fileList.add(myFile);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Works like initFileList but for the player. It has no hidden-name filter and lists no
     * directories, only the video and picture files at this level.
     */
    public static List<FileEntity> initPlayerList(Context context, String path, String rootPath) {
        List<FileEntity> fileList = new ArrayList<>();
        Log.d(TAG,"=====initPlayerList====="+path);
        File fatherFile = new File(path);
        File[] files = fatherFile.listFiles();
        if (!TextUtils.equals(rootPath, path)){
            FileEntity myFile = new FileEntity(context.getResources().getString(R.string.back), path, TYPE_ROOT,"","");
            fileList.add(myFile);
        }
        if (files == null)
            return null;
        for (File file : files) {
                FileEntity myFile;
                    if (FileUtils.getFileType(file.getPath())== TYPE_VIDEO) {
                        myFile = new FileEntity(file.getName(), file.getPath(), TYPE_VIDEO,"","");
                        fileList.add(myFile);
                    }else if(FileUtils.getFileType(file.getPath())== TYPE_PIC){
                        myFile = new FileEntity(file.getName(), file.getPath(), TYPE_PIC,"","");
                        fileList.add(myFile);
                    }

        }
        return fileList;
    }

    /**
     * 安装App
     *
     * @param filePath 安装包路径
     */
    public static void installAPK(Context context, String filePath) {

        // A null context or an empty path logs the failure and returns without starting anything.
        if ((context == null) || TextUtils.isEmpty(filePath)) {
            Log.e(TAG,"installAPK installation failed");
            return;
        }
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N the file is shared through FileProvider, with read permission granted to
        // the receiving app. getUriForFile needs a provider registered with an authority equal to
        // this package name and throws IllegalArgumentException if the file lies outside its
        // configured paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //获取文件file的URI，设置intent的data和Type属性。
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName(), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Before N a plain file URI is passed. FLAG_ACTIVITY_NEW_TASK lets this start from a
            // context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        }
        //通过startActivity完成安装。
        context.startActivity(intent);
    }

    /**
     * Starts SurfaceActivity with the path under the extra key "PATH". Any failure to start it is
     * caught and logged.
     */
    public static void  videoPlay(Context context, String filePath ){
        try {
            Intent intent = new Intent(context, SurfaceActivity.class);
            intent.putExtra("PATH", filePath);
            context.startActivity(intent);
        }catch (Exception e){
            Log.e(TAG,"videoPlay:"+e.getMessage());
        }
    }

    /**
     * Hands the file to whatever app handles "audio/mp3", whatever the file's real extension is.
     * Any exception from startActivity, such as no app matching, is caught and logged.
     */
    public static void  audioPlay(Context context, String filePath ){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(filePath);
            //然后在调用Intent来启用系统自带的播放器来播放上面这个.MP3文件
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "audio/mp3");
            context.startActivity(intent);
        }catch (Exception e){
            Log.e(TAG,"audioPlay:"+e.getMessage());
        }
    }

    /**
     * Asks an app that handles "text/plain" to open the file. Failures are caught and logged.
     */
    public static void  openText(Context context, String filePath ){
        try {
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.addCategory(Intent.CATEGORY_DEFAULT);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(new File(filePath));
            openIntent.setDataAndType(uri,"text/plain");
            context.startActivity(openIntent);
        }catch (Exception e){
            Log.e(TAG,"openText:"+e.getMessage());
        }
    }

    /**
     * Starts PictureActivity with the path under the extra key "PATH". Any failure is caught and
     * logged.
     */
    public static void  openPIC(Context context, String filePath ){
        try {
            Intent intent = new Intent(context, PictureActivity.class);
            intent.putExtra("PATH", filePath);
            context.startActivity(intent);
        }catch (Exception e){
            Log.e(TAG,"openPIC:"+e.getMessage());
        }
    }

    /**
     * Shows an alert with a single button that closes it. AlertDialog.Builder needs a themed
     * context such as an Activity.
     */
    public static void showDialog(Context context,String title,String message,String button) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Returns the path of every volume StorageManager reports, as Strings in a raw-typed list.
     * getPath is called through reflection.
     */
    public static List getExternalPath(Context context,String label){
            List data = new ArrayList();
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            //获取StorageVolume的类对象
            Class<?> storageVolumeClazz = null;
        //获得当前系统所有存储设备
        List<StorageVolume> storageVolumes= storageManager.getStorageVolumes();
            // Any failure in reflection or invocation stops the loop and returns the paths
            // gathered so far, which may be none.
            try {
                storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                //通过getPath和isRemovable方法回去StorageVolume类对象的属性
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
                //获得StorageVolume 类中的变量
                for (int i = 0; i < storageVolumes.size(); i++) {
                    StorageVolume storageVolume = storageVolumes.get(i);
                    String storagePath = (String) getPath.invoke(storageVolume);
                    boolean removable=  (Boolean)isRemovable.invoke(storageVolume);
                    // The description is fetched only for the log line.
                    String description = storageVolume.getDescription(context);
                    data.add(storagePath);
                    Log.d(TAG, "getExternalPath="+i+" ,storagePath="+storagePath+" ,description="+description);
                }
            } catch (Exception e) {
                Log.d(TAG, "getExternalPath:"+e);
            }
            return data;
        }

    /**
     * Returns the description of the volume at the given path. If several volumes match, the
     * last one wins. If none matches, name keeps its initial value.
     */
    public static String getExternalName(Context context,String path){
        // Callers get this empty string when nothing matches or the lookup fails.
        String name = "";
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        //获取StorageVolume的类对象
        Class<?> storageVolumeClazz = null;
        //获得当前系统所有存储设备
        List<StorageVolume> storageVolumes= storageManager.getStorageVolumes();
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            //通过getPath方法获取StorageVolume类对象的属性
            Method getPath = storageVolumeClazz.getMethod("getPath");
            //获得StorageVolume 类中的变量
            for (int i = 0; i < storageVolumes.size(); i++) {
                StorageVolume storageVolume = storageVolumes.get(i);
                String storagePath = (String) getPath.invoke(storageVolume);
                String description = storageVolume.getDescription(context);
                // A null path makes equals throw once no earlier volume path matches. The catch then
                // logs it and returns name as it stands.
                if(storagePath == path || path.equals(storagePath)){
                    // Only an exact match takes the volume's description, so a subfolder such as
                    // "/storage/X/Movies" does not match a volume at "/storage/X".
                    name = description;
                }
                Log.d(TAG, "getExternalName  getExternalPath="+i+" ,storagePath="+storagePath+" ,description="+description);
            }
        } catch (Exception e) {
            Log.d(TAG, "getExternalPath:"+e);
        }
        return name;
    }
}
