/*
 * Builds the TTS JavaScript for a package by appending a run of var declarations to the base
 * script from JsScriptBuilder.buildTtsScript. Each declared value is JSON produced by Gson from
 * the TTS configuration in ConfigurationDecoration. The per-package lookups scan the configured
 * package list, take the first entry whose package name matches case-insensitively, and serialize
 * one of its lists. They return "[]" when the configuration list is null, empty or has no match.
 * loadPublishInfo decides whether the publish fields are looked up and whether stripped publish
 * expressions are merged into badCaseAttr.
 */
package app.grab;

import android.graphics.Rect;

import com.google.gson.Gson;
import com.vivo.contentcatcher.config.list.tts.TTSJavaScriptWhiteList;
import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import java.util.ArrayList;
import java.util.List;

import vivo.contentcatcher.TtsParameter;

public class TtsScriptBuilder {
    /**
     * Appends every publish expression to attr in the order title, source, author, time, with the
     * prefix stripped. replaceAll(".*?:", "") removes each shortest run ending in a colon, so
     * everything up to the last colon goes: "a:b:c" becomes "c", and an expression with no colon
     * is kept whole.
     */
    private static void addPublishInfo(List<String> attr, TTSJavaScriptWhiteList.PackageConfigBean packageConfig ){
        List<String> publishTitle = packageConfig.getPublishTitle();
        List<String> publishSource = packageConfig.getPublishSource();
        List<String> publishAuthor = packageConfig.getPublishAuthor();
        List<String> publishTime = packageConfig.getPublishTime();
        for(String expression:publishTitle){
            attr.add(expression.replaceAll(".*?:",""));
        }
        for(String expression:publishSource){
            attr.add(expression.replaceAll(".*?:",""));
        }
        for(String expression:publishAuthor){
            attr.add(expression.replaceAll(".*?:",""));
        }
        for(String expression:publishTime){
            attr.add(expression.replaceAll(".*?:",""));
        }
    }

    /**
     * With publish info off, this returns the configured bad-case list as is. With it on, the list
     * also carries the stripped publish expressions, while the separate publish variables keep the
     * unstripped forms.
     */
    private static String badCaseAttrJson(String packageName, Gson gson, boolean loadPublishInfo) {
        List<TTSJavaScriptWhiteList.PackageConfigBean> packageConfigBeans = ConfigurationDecoration.getInstance().getTtsPackageConfig();
        if (packageConfigBeans == null || packageConfigBeans.isEmpty() ) {
            return "[]";
        }
        for (TTSJavaScriptWhiteList.PackageConfigBean packageConfig : packageConfigBeans) {
            // The first matching entry wins, so a later entry for the same package, in any letter
            // case, is ignored.
            if(packageName.equalsIgnoreCase(packageConfig.getPackageName())){
                List<String> attr = packageConfig.getBadCaseAttr();
                // With publish info on, the stripped publish expressions are appended after the
                // bad-case attributes, in a copy so the config's own list stays as it is.
                if(loadPublishInfo){
                    attr = new ArrayList<>(attr);
                    addPublishInfo(attr,packageConfig);
                    return gson.toJson(attr);
                }else{
                    return gson.toJson(attr);
                }
            }
        }
        return "[]";
    }

    /**
     * Serializes the matching package's bottom-flag objects with Gson, using the same first-match
     * scan and "[]" fallbacks as the other lookups.
     */
    private static String bottomFlagJson(String packageName, Gson gson) {
        List<TTSJavaScriptWhiteList.PackageConfigBean> packageConfigBeans = ConfigurationDecoration.getInstance().getTtsPackageConfig();
        if (packageConfigBeans == null || packageConfigBeans.isEmpty() ) {
            return "[]";
        }
        for (TTSJavaScriptWhiteList.PackageConfigBean packageConfig : packageConfigBeans) {
            if(packageName.equalsIgnoreCase(packageConfig.getPackageName())){
                List<TTSJavaScriptWhiteList.PackageConfigBean.BottomFlag> bottomFlag = packageConfig.getBottomFlag();
                return gson.toJson(bottomFlag);
            }
        }
        return "[]";
    }


    /**
     * Same scan as bottomFlagJson, but serializes the matching entry's content-flag objects.
     */
    private static String contentFlagJson(String packageName, Gson gson) {
        List<TTSJavaScriptWhiteList.PackageConfigBean> packageConfigBeans = ConfigurationDecoration.getInstance().getTtsPackageConfig();
        if (packageConfigBeans == null || packageConfigBeans.isEmpty() ) {
            return "[]";
        }
        for (TTSJavaScriptWhiteList.PackageConfigBean packageConfig : packageConfigBeans) {
            if(packageName.equalsIgnoreCase(packageConfig.getPackageName())){
                List<TTSJavaScriptWhiteList.PackageConfigBean.ContentFlag> contentFlag = packageConfig.getContentFlag();
                return gson.toJson(contentFlag);
            }
        }
        return "[]";
    }

    /**
     * Not tied to a package and has no "[]" fallback: Gson turns a null list into the text null.
     */
    private static String excludeCharJson(Gson gson) {
        List<String> excludeChar = ConfigurationDecoration.getInstance().getTtsExcludeChar();
        return gson.toJson(excludeChar);
    }

    /**
     * Every declaration ends with ";", so the result is a flat run of statements, such as "var
     * supportPackageName = [...];var publishTitle = [];...;var excludeChar = [...];". With
     * loadPublishInfo false, the four publish variables are the literal "[]" and the configuration
     * is not read for them.
     */
    private static String buildScriptVars(String packageName, boolean loadPublishInfo) {
        Gson gson = new Gson();
        return new StringBuilder()
                .append("var supportPackageName = ").append(supportPackageNameJson(gson))
                .append(";var publishTitle = ").append(loadPublishInfo?publishTitleJson(packageName, gson):"[]")
                .append(";var publishSource = ").append(loadPublishInfo?publishSourceJson(packageName, gson):"[]")
                .append(";var publishAuthor = ").append(loadPublishInfo?publishAuthorJson(packageName, gson):"[]")
                .append(";var publishTime = ").append(loadPublishInfo?publishTimeJson(packageName, gson):"[]")
                .append(";var badCaseAttr = ").append(badCaseAttrJson(packageName, gson, loadPublishInfo))
                .append(";var contentFlag = ").append(contentFlagJson(packageName, gson))
                .append(";var bottomFlag = ").append(bottomFlagJson(packageName, gson))
                .append(";var excludeChar = ").append(excludeCharJson(gson))
                .append(";").toString();
    }

    /**
     * The parameter object is serialized with Gson and handed to the base script builder, and the
     * variable declarations are appended after the text it returns.
     */
    public static String buildScript(String packageName, TtsParameter param, Rect screenRect, boolean loadPublishInfo) {
        String parameterJson = new Gson().toJson(param);
        return JsScriptBuilder.buildTtsScript(packageName, parameterJson, screenRect)
                .concat(buildScriptVars(packageName, loadPublishInfo));
    }

    /**
     * Returns the matching package's raw publish-author expressions, without the prefix stripping
     * that addPublishInfo applies.
     */
    private static String publishAuthorJson(String packageName, Gson gson) {
        List<TTSJavaScriptWhiteList.PackageConfigBean> packageConfigBeans = ConfigurationDecoration.getInstance().getTtsPackageConfig();
        if (packageConfigBeans == null || packageConfigBeans.isEmpty()) {
            return "[]";
        }
        for (TTSJavaScriptWhiteList.PackageConfigBean packageConfig : packageConfigBeans) {
            if (packageName.equalsIgnoreCase(packageConfig.getPackageName())) {
                List<String> publishAuthor = packageConfig.getPublishAuthor();
                return gson.toJson(publishAuthor);
            }
        }
        return "[]";
    }


    /**
     * Same lookup as publishAuthorJson for the publish-source expressions.
     */
    private static String publishSourceJson(String packageName, Gson gson) {
        List<TTSJavaScriptWhiteList.PackageConfigBean> packageConfigBeans = ConfigurationDecoration.getInstance().getTtsPackageConfig();
        if (packageConfigBeans == null || packageConfigBeans.isEmpty()) {
            return "[]";
        }
        for (TTSJavaScriptWhiteList.PackageConfigBean packageConfig : packageConfigBeans) {
            if (packageName.equalsIgnoreCase(packageConfig.getPackageName())) {
                List<String> publishSource = packageConfig.getPublishSource();
                return gson.toJson(publishSource);
            }
        }
        return "[]";
    }
    /**
     * Same lookup for the publish-time expressions.
     */
    private static String publishTimeJson(String packageName, Gson gson) {
        List<TTSJavaScriptWhiteList.PackageConfigBean> packageConfigBeans = ConfigurationDecoration.getInstance().getTtsPackageConfig();
        if (packageConfigBeans == null || packageConfigBeans.isEmpty()) {
            return "[]";
        }
        for (TTSJavaScriptWhiteList.PackageConfigBean packageConfig : packageConfigBeans) {
            if (packageName.equalsIgnoreCase(packageConfig.getPackageName())) {
                List<String> publishTime = packageConfig.getPublishTime();
                return gson.toJson(publishTime);
            }
        }
        return "[]";
    }
    /**
     * Same lookup for the publish-title expressions.
     */
    private static String publishTitleJson(String packageName, Gson gson) {
        List<TTSJavaScriptWhiteList.PackageConfigBean> packageConfigBeans = ConfigurationDecoration.getInstance().getTtsPackageConfig();
        if (packageConfigBeans == null || packageConfigBeans.isEmpty()) {
            return "[]";
        }
        for (TTSJavaScriptWhiteList.PackageConfigBean packageConfig : packageConfigBeans) {
            if (packageName.equalsIgnoreCase(packageConfig.getPackageName())) {
                List<String> publishTitle = packageConfig.getPublishTitle();
                return gson.toJson(publishTitle);
            }
        }
        return "[]";
    }

    /**
     * Global list, with no package match; like excludeCharJson, a null list serializes as null
     * rather than "[]".
     */
    private static String supportPackageNameJson(Gson gson) {
        List<String> supportPackageName = ConfigurationDecoration.getInstance().getTtsSupportPackageName();
        return gson.toJson(supportPackageName);
    }
}
