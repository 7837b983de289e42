/*
 * A request message with no fields of its own: its parcel form is the superclass section followed
 * by an empty section bracketed by ParcelHelper calls. The reading constructor and the writer must
 * keep the same start and end pairing so that both sides agree on the layout, and the creator
 * turns a UniteFormatException during reading into a null result.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

public class UspDefinitionFileGetRequest extends UspMessage {

    public static final String MESSAGE_CLASS_NAME = "definitionFileGetRequest";

    /*
     * (non-Javadoc)
     * @see com.ralvenex.unitecommon.elements.usp.UspMessage#getMessageClassName()
     */
    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    /**
     * Constructor.
     */
    public UspDefinitionFileGetRequest() {
        super();
    }

    // BEGIN PARCELABLE
    
    protected UspDefinitionFileGetRequest(Parcel in, ParcelHelper helper) throws UniteFormatException {
        // Superclass fields are read first, in the order writeToParcel wrote them.
        super(in, helper);
        
        // This message has no fields of its own.
        helper.startReadParcel(in);
        
        helper.endReadParcel(in);
        
    } // UspDefinitionFileGetRequest(Parcel, helper)
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // Each top-level write gets its own helper, which is then passed down through the
        // superclass write.
        ParcelHelper parcelHelper = new ParcelHelper();
        writeToParcel (dest, flags, parcelHelper);
        
    } // writeToParcel(Parcel, int)

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {

        super.writeToParcel (dest, flags, parcelHelper);

        parcelHelper.startWriteParcel(dest);

        
        parcelHelper.endWriteParcel(dest);
        
    } // writeToParcel(Parcel, int, ParcelHelper)

    public static final Parcelable.Creator<UspDefinitionFileGetRequest> USP_CREATOR = new Parcelable.Creator<UspDefinitionFileGetRequest>() {

        public UspDefinitionFileGetRequest createFromParcel(Parcel in) {
            UspDefinitionFileGetRequest obj = null;

            try {
                // Any UniteFormatException from the superclass or from this constructor makes this
                // return null, not throw.
                obj = new UspDefinitionFileGetRequest(in, new ParcelHelper());
            } catch (UniteFormatException eFmt) {
                // A malformed parcel yields null
            }

            return obj;
        }

        public UspDefinitionFileGetRequest[] newArray(int size) {
            return new UspDefinitionFileGetRequest[size];
        }
    };
    
}
