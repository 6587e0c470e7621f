/*
 * Saves device configurations as files under the app's external files directory and loads them
 * back into DeviceModel objects: a conf tree grouped by device and a backup tree grouped by device
 * alias. Writes always store the text from DeviceModelCodingKt.encodeToString. Reads first try a
 * Java-serialized String passed through ObjectSerializerUtils, and on failure read the file as
 * that encoded text. Each loaded model gets a fresh Statistic and changePrivateFieldToObject
 * before it is returned; any failure returns null. getFiles lists stored files recursively and
 * creates the folder when it cannot be listed.
 */
package pl.com.fenvovex.clockprogramer.file;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.FileModel;
import pl.com.fenvovex.clockprogramer.pcz528.model.Statistic;
import pl.com.fenvovex.clockprogramer.shared.converter.DeviceModelCodingKt;
import pl.com.fenvovex.clockprogramer.utils.DeviceModeExtensionsKt;
import pl.com.fenvovex.clockprogramer.utils.PreferencesUtils;

public class FileMenager {
    /**
     * Evaluated once, when the class is first loaded, so the application instance must already be
     * reachable then.
     */
    public static final String PATH_TO_SD = getSDPath()+ "/pczconfigurator";
    public static final String PATH_TO_CONF;
    public static final String PATH_TO_BACKUP;


    static {
        // Static initializers run in textual order, so PATH_TO_SD is already set here; the results
        // are <external files>/pczconfigurator/conf and .../backup.
        PATH_TO_CONF = PATH_TO_SD + "/conf";
        PATH_TO_BACKUP = PATH_TO_SD + "/backup";
    }
    private static final String FILE_EXTENSION = ".pcz";

    private static String getSDPath(){
        return PczConfiguratorApp.getInstance().getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * Returns only regular files, flattened into one list, each with its immediate folder name,
     * its file name and its absolute path. If listFiles gives null, because the path is missing or
     * is not a directory, the folders are created and an empty list is returned.
     */
    public static List<FileModel> getFiles (String path){
        List<FileModel> files = new ArrayList<>();
        Log.d("Files", "Path: "+ path);
        File fileUtil = new File(path);
        File[] filelist = fileUtil.listFiles();
        if(filelist!=null) {
            Log.d("Files", "Size: " + filelist.length);
            for (int i = 0; i < filelist.length; i++) {
                if (!filelist[i].isDirectory()) {
                    FileModel fileModel = new FileModel(filelist[i].getParentFile().getName(), filelist[i].getName());
                    fileModel.setPath(filelist[i].getAbsolutePath());
                    files.add(fileModel);
                    Log.d("Files", "parent name: " + filelist[i].getParentFile().getName() + " FileName:" + filelist[i].getName());
                } else {
                    // Subfolders are merged into the same list, so conf/X/a.pcz appears with
                    // parent name X.
                    files.addAll(getFiles(filelist[i].getAbsolutePath()));
                }
            }
        } else {
            fileUtil.mkdirs();
        }

        return files;
    }

    public static boolean deleteFile(String path, FileModel fileModel){
        File file = new File(fileModel.getPath());
        // File.delete fails on a non-empty directory, so direct children go first. Only one level
        // is cleared: a child directory that still has contents stays, the outer delete then
        // fails, and the result is false.
        if (file.isDirectory()){
            for (File file1: file.listFiles()){
                file1.delete();
            }
        }
        Log.d("Files" , "remove file: " +file.getAbsolutePath());
        return file.delete();
    }

    public static boolean deleteFile(String path){
        File file = new File(path);
        // Same one-level clearing as the FileModel overload, driven by the path string.
        if (file.isDirectory()){
            for (File file1: file.listFiles()){
                file1.delete();
            }
        }
        Log.d("Files" , "remove file: " +file.getAbsolutePath());
        return file.delete();
    }

    public static DeviceModel getConfFromFile(String path){
        DeviceModel model = null;
        Log.d("FILE", "get model from :" +path);
        File file = new File(path);
        // A missing file only logs and returns null, without throwing.
        if(file.exists()){
            try {

                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try {
                    Log.d("FILE", "start read");
                    fis = new FileInputStream(file);
                    // Reads the serialization header at once, so a text file fails here and goes
                    // to the fallback below.
                    ois = openStringInputStream(fis);
                    model = ObjectSerializerUtils.stringToObject((String) ois.readObject(), DeviceModel.class);
                } catch (Exception e) {
                    // not a serialized object: fall back to the Base64 JSON format
                    model = FileMenager.readFromFileNew(path);
                }finally {
                    if (fis != null) {
                        fis.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                }
                // Statistics are never taken from the file; both formats start with an empty
                // Statistic.
                model.setStatistic(new Statistic());
                model.changePrivateFieldToObject();
                Log.d("FILE", "read completed");
            }catch (FileNotFoundException  e){
                Log.e("FILE", "not found file");
                e.printStackTrace();
            }
            catch (StreamCorruptedException e){
                Log.e("FILE", "stream corrupted");
                e.printStackTrace();
            }
            catch (IOException e){
                Log.e("FILE", "io");
                e.printStackTrace();

            }catch (Exception e){
                Log.e("FILE", "class not found");
                e.printStackTrace();
            }
        }else{
            Log.d("FILE", "file not exist");
        }

        return model;
    }

    /**
     * Same as the path version, but reads through the content resolver. The fallback opens the
     * stream again, since the first attempt has consumed its start.
     */
    public static DeviceModel getConfFromFile(Uri uri, Context context){
        DeviceModel model = null;
        Log.d("FILE", "get model from : " +uri.getPath()+"\n "+uri.getEncodedPath());
        try {
            InputStream fis = null;
            ObjectInputStream ois = null;
            Log.d("FILE", "start read");
            try {
                fis = context.getContentResolver().openInputStream(uri);
                ois = openStringInputStream(fis);
                model = ObjectSerializerUtils.stringToObject((String) ois.readObject(), DeviceModel.class);
            }  catch (IOException | ClassNotFoundException e) {
                // not a serialized object: fall back to the Base64 JSON format
                model = FileMenager.readFromFileNew(context.getContentResolver().openInputStream(uri));
            }finally {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            }
            model.setStatistic(new Statistic());
            model.changePrivateFieldToObject();
            // Each flag is fed back through its setter; the path overload does not do this.
            model.setManualModeSecondPrev(model.isManualModeSecondPrev());
            model.setManualModePrev(model.isManualModePrev());
            Log.d("FILE", "read completed");
        } catch (FileNotFoundException e) {
            Log.e("FILE", "not found file");
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            Log.e("FILE", "stream corrupted");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("FILE", "io");
            e.printStackTrace();
        }catch (ClassCastException e){
            Log.e("FILE", "not found class", e);
        }catch (Exception e){
            Log.e("FILE", "not found class", e);
        }
        return model;
    }

    /**
     * A serialized String is written without a class descriptor, so it reads without calling
     * resolveClass. Any object whose descriptor names another class raises InvalidClassException,
     * and every proxy class is refused.
     */
    private static ObjectInputStream openStringInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected serialized class");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class");
            }
        };
    }

    /**
     * Used for content-resolver streams; the stream is closed by convertStreamToString.
     */
    private static DeviceModel readFromFileNew(InputStream inputStream) throws Exception {
        String in = convertStreamToString(inputStream);
        return readDeviceModel(in);
    }

    private static DeviceModel readFromFileNew(String path) throws Exception {
        String in = getStringFromFile(path);
        return readDeviceModel(in);
    }

    /**
     * The reading half of what createConfToFile and createBackupToFile write: URL-safe Base64 of
     * the shared model's JSON.
     */
    private static DeviceModel readDeviceModel(String in) {
        // Decodes into the shared model first, then converts that into the Android DeviceModel.
        return DeviceModeExtensionsKt.toAndroidDeviceModel(DeviceModelCodingKt.decodeToDeviceModel(in));
    }

    /**
     * Joins lines with their terminators dropped, using the platform default charset, so "AB\nCD"
     * yields "ABCD". This is harmless for single-line encoded text but changes multi-line content.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        // Closing the reader also closes the stream passed in.
        reader.close();
        return sb.toString();
    }

    public static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    public static boolean createConfToFile(DeviceModel model){

        // kk is the 1-24 hour, so a save at 14:05:09 ends in -14.05.09.pcz. Two saves of one
        // serial number within the same second get the same name, and the second overwrites the
        // first.
        String path = PATH_TO_CONF+"/"+model.getDevice()+"/"+model.getSerialNumber()+"_"+android.text.format.DateFormat.format("yyyy.MM.dd-kk.mm.ss", new java.util.Date())+ FILE_EXTENSION;
        return  createConfToFile(model, path);
    }

    public static String getFilePathWithDate(DeviceModel model, String name) {
        // Same naming as createConfToFile(model), with a caller-chosen name in place of the serial
        // number.
        return PATH_TO_CONF + "/" + model.getDevice() + "/" + name + "_" + android.text.format.DateFormat.format("yyyy.MM.dd-kk.mm.ss", new java.util.Date()) + FILE_EXTENSION;
    }

    public static String getFilePath(DeviceModel model, String name) {
        // Without a timestamp, saving the same name again replaces the earlier file.
        return PATH_TO_CONF + "/" + model.getDevice() + "/" + name + FILE_EXTENSION;
    }

    /**
     * Creates missing parent folders and the file. FileOutputStream truncates an existing file, so
     * the write replaces its contents. The encoded text is written in the default charset. Any
     * exception is logged and gives false.
     */
    public static boolean createConfToFile(final DeviceModel model, String path){
        try {
            final File file = new File(path);
            if (!file.exists()) {
                if (!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                if (!file.createNewFile()){
                    throw new IOException("Unable to create file");
                }
            }
            final FileOutputStream fos = new FileOutputStream(file);
            String encode = DeviceModelCodingKt.encodeToString(DeviceModeExtensionsKt.fromAndroidDeviceModel(model));
            fos.write(encode.getBytes());
            fos.close();
        }catch (Exception e) {
            Log.e("TEST", "error write file ", e);
            return false;
        }
        return true;
    }
    public static boolean createBackupToFile(Context ctx, DeviceModel model){
        try {
            // Runs first so that a folder still named by serial number is moved to the alias
            // folder before the new backup lands there.
            checkDir(ctx, model.getSerialNumber());
            // The file name is only the timestamp; the folder names the device by its alias.
            String path = PATH_TO_BACKUP + "/" + PreferencesUtils.getDeviceAlias(ctx, model.getSerialNumber()) + "/" + android.text.format.DateFormat.format("yyyy.MM.dd-kk.mm.ss", new java.util.Date()) + FILE_EXTENSION;
            final File file = new File(path);
            if (!file.exists()) {
                if (!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                if (!file.createNewFile()){
                    throw new IOException("Unable to create file");
                }
            }
            final FileOutputStream fos = new FileOutputStream(file);
            String encode = DeviceModelCodingKt.encodeToString(DeviceModeExtensionsKt.fromAndroidDeviceModel(model));
            fos.write(encode.getBytes());
            fos.close();
        }catch (Exception e) {
            // Unlike createConfToFile, failures here return false without logging.
            return false;
        }
        return true;
    }


    /**
     * Renames backup/<serial> to backup/<alias>. The renameTo result is ignored, so a missing
     * serial folder, or a rename that fails, leaves things as they are.
     */
    public static void checkDir(Context ctx, String serialNumber){
      String path = PATH_TO_BACKUP;
        File file = new File(path +"/" + serialNumber);
        file.renameTo(new File(path +"/" + PreferencesUtils.getDeviceAlias(ctx, serialNumber)));
    }
}
