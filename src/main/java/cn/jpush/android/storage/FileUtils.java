/*
 * Builds and manages directory and file paths for the app. It uses external storage under the
 * package name when available, and otherwise a cache area inside the app's files directory,
 * trimmed by one entry per call once it holds more than ten. getCacheDir creates the directory it
 * returns, while getExistingDir only reports an external directory that already exists. The write
 * helpers create the file if needed and replace its content. Failures are mostly logged or printed
 * and turned into an empty path or false; writeBytes instead lets IOException reach the caller.
 */
package cn.jpush.android.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class FileUtils {
    /**
     * Wrapped in File.separator on both sides and appended straight to getFilesDir() by the
     * internal-cache paths.
     */
    public static final String cacheSubdir;
    /**
     * Read by position; entry 2 is the tag for every log call in this class.
     */
    private static final String strings[];

    // Decodes the XOR-obfuscated string table and the cache subdirectory name.
    static {
        String encoded[] = {
            "", "", "", "", "", "", "", "", "", ""
        };
        String as[] = new String[encoded.length];
        for(int index = 0; index < encoded.length; index++)
        {
            char ac[] = encoded[index].toCharArray();
            for(int k = 0; k < ac.length; k++)
            {
                int key;
                // Each character is XORed with a key cycling 10, 25, 62, 23, 9 by index modulo 5.
                // So index 4 uses 9, and index 5 starts over at 10.
                switch(k % 5)
                {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 9;
                    break;
                }
                ac[k] = (char)(ac[k] ^ key);
            }
            as[index] = (new String(ac)).intern();
        }
        strings = as;
        // The cacheSubdir name goes through the same key cycle before being wrapped with
        // separators.
        char ac1[] = "".toCharArray();
        for(int k = 0; k < ac1.length; k++)
        {
            int key;
            switch(k % 5)
            {
            case 0:
                key = 10;
                break;
            case 1:
                key = 25;
                break;
            case 2:
                key = 62;
                break;
            case 3:
                key = 23;
                break;
            default:
                key = 9;
                break;
            }
            ac1[k] = (char)(ac1[k] ^ key);
        }
        cacheSubdir = (new StringBuilder()).append(File.separator).append((new String(ac1)).intern()).append(File.separator).toString();
    }

    public FileUtils()
    {
    }

    /**
     * mkdir creates only the final level, so the parent must already exist. Its boolean result is
     * not checked, and the path is returned whether or not the directory now exists.
     */
    public static String createFilesDir(Context context, String dirName)
    {
        String path = (new StringBuilder()).append(context.getFilesDir()).append("").append(dirName).toString();
        try
        {
            File file = new File(path);
            if(!file.exists())
                file.mkdir();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return (new StringBuilder()).append(path).append("").toString();
    }

    /**
     * Returns the outcome of deleting the given file or directory itself; the results of deleting
     * its children are ignored. A missing file or any exception gives false. Subdirectories are
     * emptied depth-first before the directory holding them is deleted.
     */
    private static boolean deleteRecursively(File file)
    {
        boolean flag = false;
        try
        {
            if(file.exists())
            {
                if(file.isFile())
                {
                    flag = file.delete();
                } else
                {
                    String childNames[] = file.list();
                    // File.list() returns null when the directory cannot be read. In that case
                    // only the final delete is attempted, and it fails if the directory is not
                    // empty.
                    if(childNames != null)
                    {
                        int count = childNames.length;
                        for(int i = 0; i < count; i++)
                        {
                            File child = new File(file, childNames[i]);
                            if(child.isDirectory())
                                deleteRecursively(child);
                            else
                                child.delete();
                        }
                    }
                    flag = file.delete();
                }
            }
        }
        catch(Exception exception)
        {
            Logger.error(strings[2], strings[5]);
        }
        return flag;
    }

    /**
     * On external storage, returns a directory path ending in File.separator, created with mkdirs.
     * Otherwise it trims the internal cache and returns the path from getInternalDir. Any
     * exception yields an empty string.
     */
    public static String getCacheDir(Context context, String dirName)
    {
        String path;
        try
        {
            if(ExternalStorage.isAvailable())
            {
                path = (new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(strings[4]).append(context.getPackageName()).append(File.separator).append(dirName).append(File.separator).toString();
                File file = new File(path);
                if(!file.exists())
                    file.mkdirs();
            } else
            {
                String internalCachePath = (new StringBuilder()).append(context.getFilesDir()).append(cacheSubdir).toString();
                File internalCacheDir = new File(internalCachePath);
                // Trims the cache directory once it holds more than ten entries.
                if(internalCacheDir.exists() && internalCacheDir.isDirectory())
                {
                    File cachedFiles[] = internalCacheDir.listFiles();
                    if(cachedFiles != null && cachedFiles.length > 10)
                    {
                        // Only one entry, the last after sorting with FileComparator, is removed
                        // per call. Twelve entries become eleven, and the next call removes
                        // another; the comparator decides which entry goes.
                        Arrays.sort(cachedFiles, new FileComparator());
                        deleteRecursively(cachedFiles[cachedFiles.length - 1]);
                    }
                }
                path = getInternalDir(context, dirName);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * Creates nothing and has no internal-storage fallback, unlike getCacheDir. The path, without
     * a trailing separator, is returned only if it already exists on available external storage,
     * and an empty string otherwise.
     */
    public static String getExistingDir(Context context, String dirName)
    {
        String path;
        try
        {
            if(ExternalStorage.isAvailable())
            {
                path = (new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(strings[4]).append(context.getPackageName()).append(File.separator).append(dirName).toString();
                if(!(new File(path)).exists())
                {
                    Logger.warnDetail(strings[2], strings[3]);
                    path = "";
                }
            } else
            {
                Logger.warnDetail(strings[2], strings[1]);
                path = "";
            }
        }
        catch(Exception exception)
        {
            Logger.warnDetail(strings[2], strings[0]);
            exception.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * A null or empty path gives an empty string instead of reaching substring.
     */
    public static String getFileName(String path)
    {
        if(TextUtils.isEmpty(path))
            return "";
        else
            return path.substring(1 + path.lastIndexOf(""), path.length());
    }

    /**
     * Builds getFilesDir() plus cacheSubdir plus dirName and creates every missing level with
     * mkdirs. The path is returned even if creation failed.
     */
    private static String getInternalDir(Context context, String dirName)
    {
        String path = (new StringBuilder()).append(context.getFilesDir()).append(cacheSubdir).append(dirName).toString();
        try
        {
            File file = new File(path);
            if(!file.exists())
                file.mkdirs();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return (new StringBuilder()).append(path).append("").toString();
    }

    /**
     * data must be non-null, since its length is read first. An empty array or an empty path
     * returns false without touching the disk. The file is truncated and rewritten, and any
     * IOException from creating, writing or closing reaches the caller.
     */
    public static boolean writeBytes(String path, byte data[])
        throws IOException
    {
        if(TextUtils.isEmpty(path) || data.length <= 0)
            return false;
        File file = new File(path);
        if(!file.exists())
            file.createNewFile();
        FileOutputStream fileoutputstream = null;
        try
        {
            fileoutputstream = new FileOutputStream(file);
            fileoutputstream.write(data);
            fileoutputstream.flush();
        }
        finally
        {
            // Closing in finally releases the file even when write throws; that write error still
            // propagates afterwards.
            if(fileoutputstream != null)
                fileoutputstream.close();
        }
        return true;
    }

    /**
     * Throws on a null context before anything else. Returns false for an empty path or empty
     * text, and for any IOException, including an unsupported charset name, since that exception
     * is a subclass of IOException. The text is encoded with the charset named by table entry 8.
     */
    public static boolean writeText(String path, String text, Context context)
    {
        if(context == null)
            throw new IllegalArgumentException(strings[7]);
        Logger.verbose(strings[2], (new StringBuilder(strings[9])).append(path).append(strings[6]).append(text).toString());
        if(TextUtils.isEmpty(path))
            return false;
        if(TextUtils.isEmpty(text))
            return false;
        try
        {
            File file = new File(path);
            if(!file.exists())
                file.createNewFile();
            FileOutputStream fileoutputstream = null;
            try
            {
                fileoutputstream = new FileOutputStream(file);
                fileoutputstream.write(text.getBytes(strings[8]));
                fileoutputstream.flush();
            }
            finally
            {
                if(fileoutputstream != null)
                    fileoutputstream.close();
            }
            return true;
        }
        catch(IOException ioexception)
        {
            Logger.debugWithThrowable(strings[2], "", ioexception);
        }
        return false;
    }

}
