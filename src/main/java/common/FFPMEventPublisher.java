/*
 * Wraps a code and message in an FFPMInfo and posts it on the shared RxBus.
 */
package common;

import com.vivo.contentcatcher.base.bean.FFPMInfo;
import com.vivo.contentcatcher.base.rx.RxBus;

/**
 * 尝试往FFPM发送一个事件
 */
public class FFPMEventPublisher {


    public static void publish(int what, String msg) {
        FFPMInfo info = new FFPMInfo(what, msg);
        RxBus.getInstance().post(info);
    }

}
