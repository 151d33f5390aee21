/*
 * Holds the optional details of one report (message, subtype, reason, component, secondary
 * component, context), built through the nested builder. The builder collects values with chained
 * setters and build copies them into a new ReportParams, whose fields have only getters afterward.
 */
package report.params;

import android.content.ComponentName;
import android.content.Context;

/**
 * 对应上报ParamsBuilder
 *
 */
public class ReportParams {
    // message to be sent to log report
    private String message;
    // SubType
    private String subType;
    // types of reason
    private String reason;
    // 上报的组件
    private ComponentName component;

    // 上报中除了组件外其他辅助的组件
    private ComponentName secondaryComponent;

    private Context context;

    /**
     * Copies each field at build time, so later setter calls on the same builder do not change an
     * instance already built.
     */
    private ReportParams(ReportParamsBuilder builder){
        this.subType = builder.subType;
        this.reason = builder.reason;
        this.message = builder.message;
        this.component = builder.component;
        this.secondaryComponent = builder.secondaryComponent;
        this.context = builder.context;
    }

    public ComponentName getComponent(){
        return component;
    }

    public Context getContext(){
        return context;
    }

    public String getSubType(){
        return subType;
    }

    public ComponentName getSecondaryComponent(){
        return secondaryComponent;
    }

    public String getMessage(){
        return message;
    }

    public String getReason(){
        return reason;
    }

    /**
     * Every setter returns the builder for chaining; any field never set stays null in the built
     * params, e.g. ClipBoardMonitor sets only subType, so getContext returns null.
     */
    public static class ReportParamsBuilder{
        // message to be sent to log report
        private String message;
        // SubType
        private String subType;
        // types of reason
        private String reason;
        // 上报的组件
        private ComponentName component;
        // 上报中除了组件外其他辅助的组件
        private ComponentName secondaryComponent;

        private Context context;

        public ReportParamsBuilder(){

        }

        /**
         * Each call makes a new instance, so one builder can produce several separate params
         * snapshots.
         */
        public ReportParams build(){
            return new ReportParams(this);
        }

        public ReportParamsBuilder setComponent(ComponentName component){
            this.component = component;
            return this;
        }

        public ReportParamsBuilder setContext(Context context){
            this.context = context;
            return this;
        }

        public ReportParamsBuilder setSubType(String subType){
            this.subType = subType;
            return this;
        }

        public ReportParamsBuilder setMessage(String message){
            this.message = message;
            return this;
        }

        public ReportParamsBuilder setReason(String reason){
            this.reason = reason;
            return this;
        }
    }
}
