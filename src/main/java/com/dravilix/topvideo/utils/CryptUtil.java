/*
 * Hands out strings produced by a native library, one per integer code. The static block loads the
 * "tools" library when the class is first initialized, and both public lookups pass the context
 * and code unchanged to the same native method. The CODE_ fields are the codes callers pass in,
 * and each one's value is the number in its name.
 */
package com.dravilix.topvideo.utils;

import android.content.Context;

public class CryptUtil {

    static {
        // If the library can't be loaded, System.loadLibrary throws UnsatisfiedLinkError and class
        // initialization fails, so the lookup methods cannot run.
        System.loadLibrary("tools");
    }

    /**
     * Each value is what the native side receives as the code, so changing a value changes which
     * string every caller of that constant gets back.
     */
    public static final int CODE_224 = 224;
    public static final int CODE_225 = 225;
    public static final int CODE_226 = 226;
    public static final int CODE_227 = 227;
    public static final int CODE_228 = 228;
    public static final int CODE_229 = 229;
    public static final int CODE_230 = 230;
    public static final int CODE_231 = 231;
    public static final int CODE_232 = 232;
    public static final int CODE_233 = 233;
    public static final int CODE_234 = 234;
    public static final int CODE_235 = 235;
    public static final int CODE_236 = 236;
    public static final int CODE_237 = 237;
    public static final int CODE_238 = 238;
    public static final int CODE_239 = 239;
    public static final int CODE_240 = 240;
    public static final int CODE_241 = 241;
    public static final int CODE_242 = 242;
    public static final int CODE_243 = 243;
    public static final int CODE_244 = 244;
    public static final int CODE_246 = 246;
    public static final int CODE_247 = 247;
    public static final int CODE_248 = 248;
    public static final int CODE_249 = 249;
    public static final int CODE_250 = 250;

    public static final int CODE_100 = 100;
    public static final int CODE_277 = 277;
    public static final int CODE_278 = 278;
    public static final int CODE_279 = 279;
    public static final int CODE_280 = 280;
    public static final int CODE_281 = 281;
    public static final int CODE_282 = 282;
    public static final int CODE_283 = 283;
    public static final int CODE_284 = 284;

    public static final int CODE_801 = 801;
    public static final int CODE_803 = 803;
    public static final int CODE_804 = 804;
    public static final int CODE_805 = 805;
    public static final int CODE_806 = 806;
    public static final int CODE_807 = 807;
    public static final int CODE_808 = 808;
    public static final int CODE_809 = 809;
    public static final int CODE_810 = 810;
    public static final int CODE_811 = 811;
    public static final int CODE_812 = 812;
    public static final int CODE_813 = 813;
    public static final int CODE_814 = 814;
    public static final int CODE_815 = 815;
    public static final int CODE_816 = 816;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;

    public static final int CODE_251 = 251;
    public static final int CODE_252 = 252;
    public static final int CODE_253 = 253;
    public static final int CODE_254 = 254;
    public static final int CODE_255 = 255;
    public static final int CODE_256 = 256;
    public static final int CODE_257 = 257;
    public static final int CODE_258 = 258;
    public static final int CODE_259 = 259;
    public static final int CODE_260 = 260;
    public static final int CODE_261 = 261;
    public static final int CODE_262 = 262;
    public static final int CODE_263 = 263;

    public static final int CODE_267 = 267;
    public static final int CODE_268 = 268;
    public static final int CODE_269 = 269;
    public static final int CODE_270 = 270;
    public static final int CODE_271 = 271;
    public static final int CODE_272 = 272;
    public static final int CODE_273 = 273;
    public static final int CODE_274 = 274;
    public static final int CODE_275 = 275;
    public static final int CODE_276 = 276;

    public static final int CODE_101 = 101;

    public static final int CODE_1004 = 1004;
    public static final int CODE_1005 = 1005;

    public static final int CODE_2001 = 2001;
    public static final int CODE_2002 = 2002;
    public static final int CODE_2003 = 2003;
    public static final int CODE_2004 = 2004;
    public static final int CODE_2005 = 2005;
    public static final int CODE_2006 = 2006;

    public static final int CODE_102 = 102;

    public static final int CODE_201 = 201;
    public static final int CODE_202 = 202;
    public static final int CODE_203 = 203;
    public static final int CODE_204 = 204;
    public static final int CODE_205 = 205;
    public static final int CODE_206 = 206;
    public static final int CODE_207 = 207;
    public static final int CODE_208 = 208;
    public static final int CODE_209 = 209;
    public static final int CODE_210 = 210;
    public static final int CODE_211 = 211;
    public static final int CODE_212 = 212;
    public static final int CODE_213 = 213;
    public static final int CODE_214 = 214;
    public static final int CODE_215 = 215;
    public static final int CODE_216 = 216;
    public static final int CODE_217 = 217;
    public static final int CODE_218 = 218;
    public static final int CODE_219 = 219;
    public static final int CODE_220 = 220;
    public static final int CODE_221 = 221;
    public static final int CODE_222 = 222;
    public static final int CODE_223 = 223;
    /**
     * These three are not final, so they are not compile-time constants: callers read the field at
     * run time, and any code may reassign them, which changes the code sent to native code.
     */
    public static int CODE_264 = 264;
    public static int CODE_265 = 265;
    public static int CODE_266 = 266;

    /**
     * Returns exactly what the native call returns; nothing on the Java side caches, checks or
     * replaces the result, so the outcome for an unknown code is decided in native code.
     */
    public static String getDecryptedString(Context context, int code) {
        return getNativeString(context, code);
    }

    /**
     * Makes the same call as getDecryptedString; the two differ only in name.
     */
    public static String loadStringAlt(Context context, int code) {
        return getNativeString(context, code);
    }

    /**
     * Bound to the "tools" library by this class's name, the method's name and its (Context, int)
     * signature, so renaming or moving any of them makes calls fail with UnsatisfiedLinkError.
     */
    private static native String getNativeString(Context context, int code);
}
