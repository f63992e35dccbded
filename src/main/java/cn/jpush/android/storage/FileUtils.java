package cn.jpush.android.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class FileUtils {
    public static final String cacheSubdir;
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

    public static String createFilesDir(Context context, String s)
    {
        String s1 = (new StringBuilder()).append(context.getFilesDir()).append("").append(s).toString();
        try
        {
            File file = new File(s1);
            if(!file.exists())
                file.mkdir();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return (new StringBuilder()).append(s1).append("").toString();
    }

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
                    String as[] = file.list();
                    if(as != null)
                    {
                        int i = as.length;
                        for(int i2 = 0; i2 < i; i2++)
                        {
                            File file1 = new File(file, as[i2]);
                            if(file1.isDirectory())
                                deleteRecursively(file1);
                            else
                                file1.delete();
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

    public static String getCacheDir(Context context, String s)
    {
        String s1;
        try
        {
            if(ExternalStorage.isAvailable())
            {
                s1 = (new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(strings[4]).append(context.getPackageName()).append(File.separator).append(s).append(File.separator).toString();
                File file = new File(s1);
                if(!file.exists())
                    file.mkdirs();
            } else
            {
                String s4 = (new StringBuilder()).append(context.getFilesDir()).append(cacheSubdir).toString();
                File file1 = new File(s4);
                // Trims the cache directory once it holds more than ten entries.
                if(file1.exists() && file1.isDirectory())
                {
                    File afile[] = file1.listFiles();
                    if(afile != null && afile.length > 10)
                    {
                        Arrays.sort(afile, new FileComparator());
                        deleteRecursively(afile[afile.length - 1]);
                    }
                }
                s1 = getInternalDir(context, s);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            s1 = "";
        }
        return s1;
    }

    public static String getExistingDir(Context context, String s)
    {
        String s1;
        try
        {
            if(ExternalStorage.isAvailable())
            {
                s1 = (new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(strings[4]).append(context.getPackageName()).append(File.separator).append(s).toString();
                if(!(new File(s1)).exists())
                {
                    Logger.warnDetail(strings[2], strings[3]);
                    s1 = "";
                }
            } else
            {
                Logger.warnDetail(strings[2], strings[1]);
                s1 = "";
            }
        }
        catch(Exception exception)
        {
            Logger.warnDetail(strings[2], strings[0]);
            exception.printStackTrace();
            s1 = "";
        }
        return s1;
    }

    public static String getFileName(String s)
    {
        if(TextUtils.isEmpty(s))
            return "";
        else
            return s.substring(1 + s.lastIndexOf(""), s.length());
    }

    private static String getInternalDir(Context context, String s)
    {
        String s3 = (new StringBuilder()).append(context.getFilesDir()).append(cacheSubdir).append(s).toString();
        try
        {
            File file = new File(s3);
            if(!file.exists())
                file.mkdirs();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return (new StringBuilder()).append(s3).append("").toString();
    }

    public static boolean writeBytes(String s, byte abyte0[])
        throws IOException
    {
        if(TextUtils.isEmpty(s) || abyte0.length <= 0)
            return false;
        File file = new File(s);
        if(!file.exists())
            file.createNewFile();
        FileOutputStream fileoutputstream = null;
        try
        {
            fileoutputstream = new FileOutputStream(file);
            fileoutputstream.write(abyte0);
            fileoutputstream.flush();
        }
        finally
        {
            if(fileoutputstream != null)
                fileoutputstream.close();
        }
        return true;
    }

    public static boolean writeText(String s, String s1, Context context)
    {
        if(context == null)
            throw new IllegalArgumentException(strings[7]);
        Logger.verbose(strings[2], (new StringBuilder(strings[9])).append(s).append(strings[6]).append(s1).toString());
        if(TextUtils.isEmpty(s))
            return false;
        if(TextUtils.isEmpty(s1))
            return false;
        try
        {
            File file = new File(s);
            if(!file.exists())
                file.createNewFile();
            FileOutputStream fileoutputstream = null;
            try
            {
                fileoutputstream = new FileOutputStream(file);
                fileoutputstream.write(s1.getBytes(strings[8]));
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
