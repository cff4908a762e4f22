/*
 * Flattens a TIMMessage into public fields. The constructor picks a branch from the type of the
 * first element only. Text messages are rendered through getString. Image and sound elements are
 * wrapped in TeslaImImageMessage or TeslaImSoundMessage. Custom elements have their data and ext
 * bytes turned into strings. After the branch, status, read and self flags, sender, profile, ids,
 * timestamp and conversation details are copied for every message type.
 */
package com.lanrelor.mrdc.im;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFaceElem;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.qalsdk.service.QalService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TeslaIMMessage {
    public String selfIdentify;
    public String otherSideIdentify;
    public String type;

    public String source;
    public String messageId;
    public long messageUniqueId;
    public boolean isRead;
    public boolean isSelf;
    public String messageType;
    public String messageStatus;
    public long timestamp;
    public String sender;
    public String messageContent;

    public String senderName;
    public String senderAvator;

    public TeslaImImageMessage teslaImImageMessage;
    public TeslaImSoundMessage teslaImSoundMessage;

    public String ext;
    /**
     * Counts the characters of the decimal form, so 7 gives 1, 12 gives 2 and -5 gives 2;
     * getString uses it to size a face span.
     */
    private static int  getNumLength(int number) {
        return String.valueOf(number).length();
    }

    /**
     * Walks the elements in order, appending text as is and, for each face, the face index digits
     * with an ImageSpan over them so the digits display as the scaled emoticon image. Other
     * element types add nothing, and an empty list yields an empty builder.
     */
    public static SpannableStringBuilder getString(List<TIMElem> elementList, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        for (int j = 0; j < elementList.size(); j++) {
            switch (elementList.get(j).getType()) {
                case Text:
                    TIMTextElem textElem = (TIMTextElem) elementList.get(j);
                    ssb.append(textElem.getText());
                    break;
                case Face:
                    TIMFaceElem faceElem = (TIMFaceElem) elementList.get(j);
                    // Taken before the digits are appended so the span covers exactly them: with
                    // "hi" already present and index 12, the span runs from 2 to 4.
                    int start = ssb.length();
                    try {
                        AssetManager mngr = context.getAssets();
                        // The asset name comes from the face index, so index 3 opens
                        // emoticon/3.gif; if open throws, nothing is appended for that face.
                        InputStream in = mngr.open(String.format("emoticon/%d.gif", faceElem.getIndex()));

                        if (in != null) {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            Matrix matrix = new Matrix();
                            int sx = bitmap.getWidth();
                            int sy = bitmap.getHeight();
                            // Doubles width and height before the bitmap is rebuilt with
                            // filtering.
                            matrix.postScale(2.0f, 2.0f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, sx, sy, matrix, true);
                            ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
                            ssb.append(String.valueOf(faceElem.getIndex()));
                            // Exclusive at both ends, so text later appended right after the
                            // digits is not drawn under the image.
                            ssb.setSpan(imageSpan, start, start + getNumLength(faceElem.getIndex()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            in.close();
                        }
                    } catch (IOException e) {
                        // a missing emoticon asset is skipped
                    }
                    break;
                default:
                    break;
            }
        }
        return ssb;
    }

    public TeslaIMMessage(TIMMessage timMessage){
        boolean hasText = false;
        // Only element 0 decides the message type, so the message must hold at least one element.
        TIMElemType elemType = timMessage.getElement(0).getType();
        switch (elemType) {
            case Text:
                messageType="Text";
                List<TIMElem> elemList = new ArrayList<TIMElem>();
                // All elements are passed on, not just text; getString then keeps only text and
                // face elements.
                for (int j = 0; j < timMessage.getElementCount(); j++) {
                    elemList.add(timMessage.getElement(j));
                    if (timMessage.getElement(j).getType() == TIMElemType.Text) {
                        hasText = true;
                    }
                }
                // The context from QalService supplies the asset manager for emoticon images.
                SpannableStringBuilder ssb = getString(elemList, QalService.context);
                if (!hasText)
                    ssb = ssb.insert(0, " ");
                messageContent=ssb.toString();
                break;
            case Image:
                messageType="Image";
                TIMImageElem   imageElem = (TIMImageElem)timMessage.getElement(0);
                teslaImImageMessage=new TeslaImImageMessage(imageElem);
                break;
            case Custom:
                TIMCustomElem customElem = (TIMCustomElem)timMessage.getElement(0);
                messageType="Custom";
                // Data and ext bytes are decoded with the platform default charset.
                messageContent=new String(customElem.getData());
                ext = new String(customElem.getExt());
                break;
            case Sound:
                messageType="Sound";
                TIMSoundElem soundElem=(TIMSoundElem) timMessage.getElement(0);
                teslaImSoundMessage=new TeslaImSoundMessage(soundElem);
            // Sound reaches here with no break, which only leaves the switch; types without a case
            // leave messageType null.
            default:
                break;
        }
        messageStatus=timMessage.status().name();
        isRead=timMessage.isRead();
        isSelf=timMessage.isSelf();
        sender=timMessage.getSender();
        // Without a sender profile, senderName and senderAvator stay null.
        if(timMessage.getSenderProfile()!=null){
            senderName=timMessage.getSenderProfile().getNickName();
            senderAvator=timMessage.getSenderProfile().getFaceUrl();
        }
        timestamp=timMessage.timestamp();
        messageId=timMessage.getMsgId();
        messageUniqueId=timMessage.getMsgUniqueId();
        selfIdentify=timMessage.getConversation().getIdentifer();
        otherSideIdentify=timMessage.getConversation().getPeer();
        type=timMessage.getConversation().getType().name();
        source="IMSDK";
    }
}
