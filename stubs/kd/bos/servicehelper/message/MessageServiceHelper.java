// Stand-in for the platform's message centre: a message sent is stored as a bos_message row.
package kd.bos.servicehelper.message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Meta;
import standin.Platform;
import standin.Store;

public final class MessageServiceHelper {
    private MessageServiceHelper() {
    }

    public static void sendMessage(String title, String content, List<Long> receivers, String entityNumber, Object bizDataId) {
        DynamicObject message = new DynamicObject(Meta.typeOf("bos_message"));
        message.set("title", title);
        message.set("content", content);
        message.set("receivers", new ArrayList<>(receivers));
        message.set("entity", entityNumber);
        message.set("bizdataid", bizDataId);
        message.set("sendtime", new Date());
        // This stub only stores the message as a bos_message row and prints it; the platform's
        // message centre delivers it to the receivers.
        Store.put("bos_message", message);
        Platform.say("message to " + receivers + ": " + title + " / " + content);
    }
}
