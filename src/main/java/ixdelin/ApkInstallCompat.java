/*
 * Decides from an app's manifest meta-data whether the current device may run it.
 * isSupportCurrentPlatform reads the package's own ApplicationInfo and runs six checks in turn (OS
 * name, SDK level, overseas flag, ROM version, a not-install flag and device type), stopping at
 * the first that fails. Each check passes when the meta-data or its key is absent or empty, and an
 * exception anywhere in the chain also counts as a pass. Version strings are parsed by parseRules
 * into VersionRule entries and tested by matchesVersion.
 */
package ixdelin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.FtBuild;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log.ContentCatcherLog;
import app.util3.SystemPropertiesUtils;

public class ApkInstallCompat {

    /**
     * Splits the value on '|' into rules. Each piece is stripped of every '+', '!' and '-' and of
     * surrounding spaces. Its type comes from a trailing '-' (TYPE_MIN), a trailing '+' (TYPE_MAX)
     * or a leading '!' (TYPE_NOT_EQUAL), tested in that order. For example, "28-|!30|31" gives MIN
     * 28, NOT_EQUAL 30 and EXACT 31.
     */
    private static List<VersionRule> parseRules(String value) {
        List<VersionRule> rules = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return rules;
        }
        String[] args = value.split("\\|");
        if (args == null) {
            return rules;
        }
        for (int i = 0;i < args.length; i++) {
            VersionRule rule = new VersionRule();
            String tempStr = args[i];
            // The '-' comes last inside the brackets, so it is a literal character, not a range.
            Matcher matcher = Pattern.compile("[+!-]").matcher(args[i]);
            tempStr = matcher.replaceAll("");
            tempStr = tempStr.trim();
            if (args[i].endsWith("-")) {
                // >= x.x
		rule.setType(VersionRule.TYPE_MIN);
            } else if (args[i].endsWith("+")) {
                // <= x.x
		rule.setType(VersionRule.TYPE_MAX);
            } else if (args[i].startsWith("!")) {
                // != x.x
		rule.setType(VersionRule.TYPE_NOT_EQUAL);
            } else {
                // An exact rule uses the raw piece. Float.parseFloat accepts surrounding
                // whitespace, but a non-numeric piece throws NumberFormatException, which reaches
                // the caller.
                tempStr = args[i];
                // == x.x
		rule.setType(VersionRule.TYPE_EXACT);
            }
            // Skips a piece that held only marker characters, such as a lone "+", and the empty
            // piece in "28||30".
            if (TextUtils.isEmpty(tempStr)) {
                continue;
            }
            rule.setVersion(Float.parseFloat(tempStr));
            rules.add(rule);
        }
        return rules;
    }

    /**
     * 获取操作系统名称
     */
    public static String getSystemOsName() {
        // setup default value
        String systemOs = "Funtouch";
        // Looks up the OS name by reflection. If the class or method is missing, or the call
        // throws, the default is kept. The call can still return null, which isSupportOsName
        // treats as a pass.
        try {
            Class<?> ftBuildClass = Class.forName("android.os.FtBuild");
            Method method =
                ftBuildClass.getDeclaredMethod("getOsName");
            systemOs = (String) method.invoke(null);
        } catch (Throwable e) {
            // fall back to the default os name
        }
        return systemOs;
    }


    /**
     * 是否支持操作系统版本
     * @param appInfo
     * @return
     */
    public static boolean isSupportAndroidVersion(ApplicationInfo appInfo) {
        // Tests the rule against Build.VERSION.SDK_INT; for example, "30|31" passes only on SDK 30
        // or 31.
        try {
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                return true;
            }

            String value = metaData
                    .getString("vivo.install.compatibility.android_version");
            if (TextUtils.isEmpty(value)) {
                return true;
            }

            return ApkInstallCompat.matchesVersion(value, Build.VERSION.SDK_INT);
        } catch (Throwable e) {
            ContentCatcherLog.error("ApkInstallCompatUtils",
                            "[isSupportAndroidVersion] throwable:" + e.toString());
            // A rule that fails to parse also lands here and counts as supported.
            return true;
        }
    }

    /**
     * 判断当前应用是否可用
     */
    public static boolean isSupportCurrentPlatform(Context ctx) {
        // The checks run in a fixed order and the first failure returns false, so later checks are
        // neither evaluated nor logged.
        try {
            String packageName = ctx.getPackageName();
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (!isSupportOsName(info)) {
                return false;
            }
            if (!isSupportAndroidVersion(info)) {
                return false;
            }
            if (!isSupportOverseas(info)) {
                return false;
            }
            if (!isSupportRomVersion(info)) {
                return false;
            }
            if (!isSupportInstall(packageName, info)) {
                return false;
            }
            // deviceType
            if (!isSupportDeviceType(packageName, info)) {
                return false;
            }
        } catch (Throwable e) {
            ContentCatcherLog.error("ApkInstallCompatUtils",
                    "[isSupportCurrentPlatform] throwable:" + e.toString());
            // A package the PackageManager cannot find, or any exception inside a check, is
            // treated as supported.
            return true;
        }
        return true;
    }

    /*
     * 校验deviceType版本控制策略
     */
    public static boolean
            isSupportDeviceType(String packageName, ApplicationInfo appInfo) {

        Bundle metaData = appInfo.metaData;
        if (metaData == null) {
            ContentCatcherLog
                    .info("ApkInstallCompatUtils",
                            "[isSupportDeviceType] metaData is null");
            return true;
        }

        // The rule is a '|'-separated list of device types, such as "phone|pad". The device's own
        // type is read from a system property, with "phone" passed as the default.
        String value = metaData
                .getString("vivo.install.compatibility.deviceType");
        if (TextUtils.isEmpty(value)) {
            return true;
        }

        String[] verArray = value.split("\\|");

        String deviceType = SystemPropertiesUtils.getSystemProperty(
                "ro.vivo.device.type", "phone");
        ContentCatcherLog.debug("ApkInstallCompatUtils",
                "[isSupportDeviceType] verArray is " + Arrays.toString(verArray)
                        + " currentDeviceType is " + deviceType + " metaDeviceType is " + value);

        // Membership uses exact string equality, so "phone|pad" accepts "pad" but not "Pad".
        if (verArray == null || verArray.length == 0 || (Arrays.asList(verArray).contains(deviceType))) {
            return true;
        } else {
            ContentCatcherLog.warn("ApkInstallCompatUtils",
                    "[isSupportDeviceType] " + packageName + " " + "can not be installed, "
                            + "because metaDeviceType is " + Arrays.toString(verArray) + " but "
                            + "currentDeviceType is " + deviceType);
            return false;
        }
    }

    /**
     * 校验不支持安装
     * @param packageName
     * @param appInfo
     */
    private static boolean isSupportInstall(String packageName,
            ApplicationInfo appInfo) {
        try {
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                ContentCatcherLog.info("ApkInstallCompatUtils",
                        "[isSupportInstall] metaData is null");
                return true;
            }
            String value = metaData.getString(
                    "vivo.install.compatibility.not_install");
            if (TextUtils.isEmpty(value)) {
                return true;
            }
            // Only the exact value "1" blocks; any other non-empty value passes.
            if ("1".equals(value)) {
                ContentCatcherLog.warn("ApkInstallCompatUtils",
                        "[isSupportInstall] " + packageName + " "
                                + "can not be installed, because it do not support install.");
                return false;
            }
            return true;
        } catch (Throwable e) {
            ContentCatcherLog.error("ApkInstallCompatUtils",
                            "[isSupportInstall] throwable:" + e.toString());
            return true;
        }
    }

    /**
     * 是否支持操作系统
     * @param appInfo
     */
    public static boolean isSupportOsName(ApplicationInfo appInfo) {
        try {
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                return true;
            }
            String value = metaData
                    .getString("vivo.install.compatibility.os_name");
            if (TextUtils.isEmpty(value)) {
                return true;
            }

            String[] args = value.split("\\|");
            String systemOS = getSystemOsName();
            if (systemOS == null || args == null) {
                return true;
            }
            // A single empty or literal "null" piece, as in "A||B", makes the whole check fail
            // before any name is compared.
            if (!isConfigComplete(args)) {
                ContentCatcherLog.error("ApkInstallCompatUtils",
                        "[isSupportOsName] 配置项|之间存在空配置，请检查！");
                return false;
            }

            // The OS name must equal one piece exactly, including case.
            for (int i =0;i<args.length;i++) {
                if (systemOS.equals(args[i])) {
                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * 是否支持海外
     * @param appInfo
     * @return
     */
    public static boolean isSupportOverseas(ApplicationInfo appInfo) {
        try {
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                return true;
            }
            String value = metaData
                    .getString("vivo.install.compatibility.overseas");
            if (TextUtils.isEmpty(value)) {
                return true;
            }

            // 注意此处运算符优先级，为：&& > ||
            if (FtBuild.isOverSeas() && value.contains("1")
                    || (!FtBuild.isOverSeas() && value.contains("0"))) {
                // Reached when the value holds "1" on an overseas build or "0" on any other. So
                // "01" admits both and "2" admits neither.
                return true;
            }

            return false;
        } catch (Throwable e) {
            ContentCatcherLog.error("ApkInstallCompatUtils",
                            "[isSupportOverseas] throwable:" + e.toString());
            return true;
        }
    }

    /**
     * 校验操作系统对应的rom版本
     * @param appInfo
     * @return
     */
    public static boolean isSupportRomVersion(ApplicationInfo appInfo) {
        try {
            // 若操作系统匹配按照其设置的rom版本控制进行
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                return true;
            }
            String value = metaData
                    .getString("vivo.install.compatibility.os_name");
            if (TextUtils.isEmpty(value)) {
                return true;
            }

            // Unlike isSupportOsName, this is a substring test on the whole value, so an OS name
            // appearing anywhere in the list passes here.
            String systemOS = getSystemOsName();
            if (!value.contains(systemOS)) {
                return false;
            }

            // The ROM rule is read from a key that embeds the OS name. It is parsed like the SDK
            // rule and compared with FtBuild.getRomVersion().
            String key = String.format("vivo.install.compatibility.%s.rom_version", systemOS);
            String rule = metaData.getString(key);
            if (TextUtils.isEmpty(rule)) {
                return true;
            }

            return ApkInstallCompat.matchesVersion(rule, FtBuild.getRomVersion());
        } catch (Throwable e) {
            ContentCatcherLog.error("ApkInstallCompatUtils",
                            "[isSupportRomVersion] throwable:" + e.toString());
            return true;
        }
    }

    /**
     * 判断配置项是否完全，只要有配置为null或为空返回false
     * @param args
     * @return
     */
    private static boolean isConfigComplete(String[] args) {
        // A null array counts as complete; any empty or literal "null" element makes it
        // incomplete.
        if (args == null) {
            return true;
        }
        for (int i = 0; i < args.length; i++) {
            if (TextUtils.isEmpty(args[i]) || "null".equals(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The rules are ORed: the first matching rule returns true, and a source that yields no rules
     * returns false. Each rule compares its own number against the given version; for example,
     * "28-" against 27 gives 28 >= 27, true, and against 29 gives false.
     */
    public static boolean matchesVersion(String source, float version) {
        boolean matches;
        for (VersionRule rule : parseRules(source)) {
            matches = false;
            if (rule.getType() == VersionRule.TYPE_EXACT) {
                // == x.x
		matches = rule.getVersion() == version;
            } else if (rule.getType() == VersionRule.TYPE_MIN) {
                // >= x.x
		matches = rule.getVersion() >= version;
            } else if (rule.getType() == VersionRule.TYPE_MAX) {
                // <= x.x
		matches  = rule.getVersion() <= version;
            } else if (rule.getType() == VersionRule.TYPE_NOT_EQUAL) {
                // != x.x
		matches = rule.getVersion() != version;
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }
}
