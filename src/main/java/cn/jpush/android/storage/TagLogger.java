/*
 * Supplies BaseLogger with a fixed common tag, computed once when the class loads and returned by
 * getCommonTag on every call.
 */
package cn.jpush.android.storage;

import cn.jiguang.api.BaseLogger;

public final class TagLogger extends BaseLogger
{
    private static final String commonTag;

    // Decodes the XOR-obfuscated tag.
    static 
    {
        char ac[] = "".toCharArray();
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            // Characters are XORed with keys cycling 54, 18, 89, 103, 106 by index modulo 5. For
            // instance, index 6 has 6 % 5 = 1 and uses 18.
            switch(i % 5)
            {
            case 0:
                key = 54;
                break;
            case 1:
                key = 18;
                break;
            case 2:
                key = 89;
                break;
            case 3:
                key = 103;
                break;
            default:
                key = 106;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        commonTag = (new String(ac)).intern();
    }

    /**
     * Returns the same interned string each time, with no work per call.
     */
    @Override
    public final String getCommonTag()
    {
        return commonTag;
    }

}
