package fr.fentefen.lefigarov3.data.model.sms;

import java.util.List;

/**
 * A conversation story: its messages in display order.
 */
public class SmsResponse {

    private List<SmsMessage> messages;

    public List<SmsMessage> getMessages() {
        return messages;
    }
}
