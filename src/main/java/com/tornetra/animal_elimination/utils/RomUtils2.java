/*
 * Tells which manufacturer ROM family the device runs and maps that family to string and int
 * codes. From API 26 on, getPlatform decides by Build.MANUFACTURER. Below that it reads the system
 * build.prop file for known property keys, plus a display id read through a reflected
 * SystemProperties call, and it stores its answer in cachedPlatform. getPlatformType reads that
 * cache and fills it only when empty, while the is* checks call getPlatform afresh each time.
 * getPlatformName turns a type code back into its string.
 */
package com.tornetra.animal_elimination.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class RomUtils2 {

    private static final String EMUI_SYSTEM_VERSION_PROP = "ro.confg.hw_systemversion";
    private static final String EMUI_API_LEVEL_PROP = "ro.build.hw_emui_api_level";
    private static final String EMUI_VERSION_PROP = "ro.build.version.emui";

    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";

    private static final String OPPO_ROM_PROP = "ro.build.version.opporom";
    public static final String SYS_OPPO = "sys_oppo";
    public static final int TYPE_OPPO = 5;


    private static final String LETV_EUI_PROP = "ro.letv.eui";
    private static final String LETV_MODEL_PROP = "ro.product.letv_model";

    public static final String SYS_EUI = "sys_eui";

    private static final String MANUFACTURER_MEIZU = "Meizu";
    private static final String MANUFACTURER_XIAOMI = "Xiaomi";
    private static final String MANUFACTURER_HUAWEI = "HUAWEI";
    private static final String MANUFACTURER_OPPO = "OPPO";

    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_FLYME = "sys_flyme";
    public static final String SYS_EMUI = "sys_emui";
    public static final String SYS_OTHER = "sys_other";

    /**
     * Together with TYPE_OPPO, these type codes cover 1 to 5 without gaps: other is 1, followed by
     * 2, 3, 4 and 5. That is the range getPlatformName accepts.
     */
    public static final int TYPE_MIUI = 1 << 1;
    public static final int TYPE_FLYME = 1 << 2;
    public static final int TYPE_EMUI = 3;
    public static final int TYPE_OTHER = 1;
    public static boolean ROM_DETECTED = false;

    /**
     * Holds the last answer of getPlatform and is null until it first runs. getPlatformType reuses
     * it, so a platform found once stays fixed for that method.
     */
    private static String cachedPlatform;
    public static final String TAG = RomUtils2.class.getSimpleName();

    // 获取当前ROM platform
    public static String getPlatform() {
        String platformString = SYS_OTHER;
        if (Build.VERSION.SDK_INT >= 26) {
            platformString = getPlatformByManufacturer();
        } else {//8.0以下单独处理系统
            //系统 build.prop 文件路径
            String proPath = Environment.getRootDirectory() + "/build.prop";
            File file = new File(proPath);
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
                // The property groups are tried in order and the first match wins, so a device
                // with keys from two groups takes the earlier one.
                if (properties.getProperty(MIUI_VERSION_CODE_PROP, null) != null
                        || properties.getProperty(MIUI_VERSION_NAME_PROP, null) != null
                        || properties.getProperty(MIUI_STORAGE_PROP, null) != null) {
                    platformString = SYS_MIUI;
                } else if (properties.getProperty(EMUI_API_LEVEL_PROP, null) != null
                        || properties.getProperty(EMUI_VERSION_PROP, null) != null
                        || properties.getProperty(EMUI_SYSTEM_VERSION_PROP, null) != null) {
                    platformString = SYS_EMUI;
                } else if (getDisplayVersion().toLowerCase().contains("flyme")) {
                    platformString = SYS_FLYME;
                } else if (properties.getProperty(OPPO_ROM_PROP, null) != null) {
                    platformString = SYS_OPPO;
                } else {
                    platformString = SYS_OTHER;
                }
            } catch (IOException e) {
                // If the file cannot be read, the result stays SYS_OTHER.
                e.printStackTrace();
            }
        }
        // Every call overwrites the cache, including with SYS_OTHER after a read failure.
        cachedPlatform = platformString;
        return platformString;

    }

    // 获取系统版本号
    private static String getDisplayVersion() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * 判断当前设备是否为flyme系统
     */
    public static boolean isFlyme() {
        // Each is* check reruns getPlatform, so below API 26 it rereads build.prop every time and
        // refreshes cachedPlatform.
        return getPlatform().equals(SYS_FLYME);
    }

    /**
     * 判断是否是乐视
     */
    public static boolean isLetv() {

        // Reads build.prop on every API level, unlike getPlatform. Either of the two keys is
        // enough, and a read failure gives false.
        boolean isLetv = false;
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {

            properties.load(in);
            isLetv = properties.getProperty(LETV_MODEL_PROP, null) != null || properties.getProperty(LETV_EUI_PROP) != null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isLetv;
    }

    private static String getSystemProperty(String propName, String defaultValue) {
        String value = "";
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method method = classType.getMethod("get", new Class[]{String.class, String.class});
            // get is static, so the receiver passed to invoke is ignored. Any failure, such as the
            // hidden class not being found, yields defaultValue.
            value = (String) method.invoke(classType, new Object[]{propName, defaultValue});

        } catch (Exception ex) {
            ex.printStackTrace();
            value = defaultValue;
        }
        return value;
    }

    /**
     * 判断是否是emui系统
     */
    public static boolean isEmui() {
        return getPlatform().equals(SYS_EMUI);
    }

    /**
     * 判断是否是miui系统
     */
    public static boolean isMiui() {
        return getPlatform().equals(SYS_MIUI);
    }


    /**
     * 判断是否是oppo系统
     */
    public static boolean isOppo() {
        // From API 26, only Build.MANUFACTURER is compared, ignoring case. Below it, only the
        // build.prop key decides, with false on a read failure.
        if (Build.VERSION.SDK_INT >= 26) {
            if (Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_OPPO)) {
                return true;
            }
        } else {
            boolean isOppo = false;
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {

                properties.load(in);
                isOppo = properties.getProperty(OPPO_ROM_PROP, null) != null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return isOppo;
        }
        return false;
    }


    /**
     * 获取当前平台类型
     */
    public static int getPlatformType() {
        // Fills the cache only when it is null or empty. Since getPlatform always returns a
        // non-empty constant, one detection is then reused from here on.
        if (TextUtils.isEmpty(cachedPlatform)) {
            cachedPlatform = getPlatform();
        }
        switch (cachedPlatform) {
            case SYS_MIUI:
                return TYPE_MIUI;
            case SYS_OPPO:
                return TYPE_OPPO;
            case SYS_EMUI:
                return TYPE_EMUI;
            case SYS_FLYME:
                return TYPE_FLYME;
            default:
                return TYPE_OTHER;
        }

    }



    public static String getPlatformName(int platformType) {
        final int MAX_TYPE=5;
        // Zero and anything above 5 throw. Negative codes pass this check and fall to the default,
        // returning an empty string. For example, 4 returns SYS_FLYME and 6 throws.
        if(platformType==0|| platformType>MAX_TYPE){
            throw new IllegalArgumentException("platformtype is illegal,pleas check");
        }
        switch (platformType){
            case TYPE_EMUI:
                return SYS_EMUI;
            case TYPE_MIUI:
                return SYS_MIUI;
            case TYPE_OPPO:
                return SYS_OPPO;
            case TYPE_FLYME:
                return SYS_FLYME;
            case TYPE_OTHER:
                return SYS_OTHER;
            default:
                return "";
        }
    }


    /**
     * 判断当前是否为其它ROM类型(既，不是flyme，也不是miui,也不是emui)
     */
    public static boolean isOtherRom(){
        // Makes up to three getPlatform calls. A device whose platform is SYS_OPPO still counts as
        // other here.
        return !isFlyme()&&!isMiui()&&!isEmui();
    }


    /**
     * 根据手机厂商获取ROM平台
     */
    public static String getPlatformByManufacturer(){
        // A null or empty manufacturer gives SYS_OTHER. Otherwise the name is compared with four
        // constants, ignoring case, and any other manufacturer also gives SYS_OTHER.
        String platform=SYS_OTHER;
        String manufacturer=Build.MANUFACTURER;
        if(TextUtils.isEmpty(manufacturer)){
            return platform;
        }
        if(manufacturer.equalsIgnoreCase(MANUFACTURER_HUAWEI)){
            platform=SYS_EMUI;
        }else if(manufacturer.equalsIgnoreCase(MANUFACTURER_XIAOMI)){
            platform=SYS_MIUI;
        }else if(manufacturer.equalsIgnoreCase(MANUFACTURER_MEIZU)){
            platform=SYS_FLYME;
        }else if(manufacturer.equalsIgnoreCase(MANUFACTURER_OPPO)){
            platform=SYS_OPPO;
        }
        return platform;
    }



}
