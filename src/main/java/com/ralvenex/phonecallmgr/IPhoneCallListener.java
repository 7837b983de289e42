/*
 * Defines the one-way callback channel through which a call manager pushes call events to a client
 * across Binder. The sender gets a listener from Stub.asInterface and calls its methods. When the
 * listener lives in another process, the Proxy writes the interface token and the arguments into a
 * Parcel and sends them with FLAG_ONEWAY. The client's Stub subclass then checks the token in
 * onTransact, reads the arguments back in the same order and calls its own method. _Parcel holds
 * the null-flag encoding both sides use for PhoneCall objects.
 */
package com.ralvenex.phonecallmgr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IPhoneCallListener extends IInterface {
  /**
   * This is written first into every call Parcel and checked by enforceInterface on receipt, so
   * both sides must use the same string or the call is rejected with a SecurityException.
   */
  String DESCRIPTOR = "com.ralvenex.phonecallmgr.IPhoneCallListener";

  void onIncomingCall(PhoneCall phoneCall) throws RemoteException;

  void onOutgoingCall(PhoneCall phoneCall) throws RemoteException;

  void onStateChanged(int id, int newState) throws RemoteException;

  void onEnded(int id, int exitCode) throws RemoteException;

  void onCallerInfo(int id, String info) throws RemoteException;

  abstract class Stub extends Binder implements IPhoneCallListener {
    /**
     * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, so onEnded is
     * FIRST_CALL_TRANSACTION + 3. The Proxy and onTransact must agree on them, so reordering or
     * inserting entries breaks peers built with other numbering.
     */
    static final int TRANSACTION_onIncomingCall = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onOutgoingCall = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onEnded = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onCallerInfo = (IBinder.FIRST_CALL_TRANSACTION + 4);

    public Stub(){
      this.attachInterface(this, DESCRIPTOR);
    }

    /*
    * Cast an IBinder object into an IPhoneCallListener interface,
    * generating a proxy if needed
    * */
    public static IPhoneCallListener asInterface(IBinder obj){
      if (obj==null) {
        return null;
      }
      // A non-null result means the binder is this process's own Stub, registered by
      // attachInterface in the constructor, so calls skip parceling; any other binder is wrapped
      // in a Proxy.
      IInterface iIf = obj.queryLocalInterface(DESCRIPTOR);
      if (iIf!=null && iIf instanceof IPhoneCallListener) {
        return (IPhoneCallListener)iIf;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder(){
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply,
        int flags) throws RemoteException {
      // Only application codes carry an interface token, so system codes such as
      // INTERFACE_TRANSACTION must skip the check.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }

        case TRANSACTION_onIncomingCall: { //Notifies the app about an incoming call
          // Reads the presence flag the Proxy wrote, so a null PhoneCall arrives as null. No reply
          // is written because every listener call is sent one-way.
          this.onIncomingCall(_Parcel.readTypedObject(data, PhoneCall.CREATOR));
          return true;
        }
        case TRANSACTION_onOutgoingCall: { //Notifies the app about an outgoing call
          this.onOutgoingCall(_Parcel.readTypedObject(data, PhoneCall.CREATOR));
          return true;
        }
        case TRANSACTION_onStateChanged: { //Notifies the app when the status of a call has changed
          // Arguments are read in the order the Proxy wrote them, call id first; swapping the
          // order on one side would silently mix the two ints.
          this.onStateChanged(data.readInt(), data.readInt());
          return true;
        }
        case TRANSACTION_onEnded: { //Notifies the app about a call that has ended
          this.onEnded(data.readInt(), data.readInt());
          return true;
        }
        case TRANSACTION_onCallerInfo: { //Notifies the app about the caller details of a call
          this.onCallerInfo(data.readInt(), data.readString());
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IPhoneCallListener {
      private IBinder mRemote;

      Proxy(IBinder remote){
        mRemote = remote;
      }

      @Override
      public IBinder asBinder(){
        return mRemote;
      }

      public String getInterfaceDescriptor(){
        return DESCRIPTOR;
      }

      public void onIncomingCall(PhoneCall phoneCall) throws RemoteException{
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(data,phoneCall,0);
          // FLAG_ONEWAY with a null reply makes transact return without waiting for the listener
          // to run, so nothing the listener does is reported back to the sender.
          this.mRemote.transact(Stub.TRANSACTION_onIncomingCall, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          // Recycling in finally returns the Parcel to the pool even when transact throws.
          data.recycle();
        }
      }

      @Override
      public void onOutgoingCall(PhoneCall phoneCall) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(data,phoneCall,0);
          this.mRemote.transact(Stub.TRANSACTION_onOutgoingCall, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

      @Override
      public void onStateChanged(int callId, int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(callId);
          data.writeInt(state);
          this.mRemote.transact(Stub.TRANSACTION_onStateChanged, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

      @Override
      public void onEnded(int callId, int exitCode) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(callId);
          data.writeInt(exitCode);
          this.mRemote.transact(Stub.TRANSACTION_onEnded, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

      @Override
      public void onCallerInfo(int callId, String info) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(callId);
          data.writeString(info);
          this.mRemote.transact(Stub.TRANSACTION_onCallerInfo, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }
    }
  }

  class _Parcel{
    private static<T> T readTypedObject(Parcel data,
      Parcelable.Creator<T> creator){
      T obj;
      // Reads the int flag that writeTypedObject writes first. A value of 0 yields null without
      // touching the creator, and any other value hands the following bytes to createFromParcel.
      if(data.readInt()!=0)
        obj = creator.createFromParcel(data);
      else
        obj = null;
      return obj;
    }

    private static<T extends Parcelable> void writeTypedObject(final Parcel parcel,
        final T val, int parcelableFlags){
      // A non-null object is written as 1 followed by its fields. Null is written as the single
      // int 0, which readTypedObject turns back into null.
      if (val!=null) {
        parcel.writeInt(1);
        val.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
  }

  /**
   * Ignores every event. asBinder returns null, so it has no binder to send to another process.
   */
  class Default implements IPhoneCallListener{

    @Override
    public void onIncomingCall(PhoneCall call) throws RemoteException {

    }

    @Override
    public void onOutgoingCall(PhoneCall call) throws RemoteException {

    }

    @Override
    public void onStateChanged(int callId, int newState) throws RemoteException {

    }

    @Override
    public void onEnded(int callId, int exitCode) throws RemoteException {

    }

    @Override
    public void onCallerInfo(int callId, String callerInfo) throws RemoteException {

    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
