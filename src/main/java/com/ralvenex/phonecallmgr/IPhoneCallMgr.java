/*
 * Defines the request interface through which a client manages calls held by a service across
 * Binder. The client can register or remove IPhoneCallListener callbacks, list calls, read a
 * call's state, and answer, end, send DTMF to or show a call. Unlike the listener, every call here
 * blocks. The Proxy writes the interface token and arguments, transacts with flag 0, then reads an
 * exception header and the result. The service's Stub checks the token, calls its own method, and
 * writes a no-exception header followed by the result. Booleans travel as ints, and lists use
 * _Parcel's count-plus-flags encoding.
 */
package com.ralvenex.phonecallmgr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IPhoneCallMgr extends IInterface {
  String DESCRIPTOR = "com.ralvenex.phonecallmgr.IPhoneCallMgr";

  void registerListener(IPhoneCallListener listener) throws RemoteException;

  void unregisterListener(IPhoneCallListener listener) throws RemoteException;

  List<PhoneCall> getCurrentCalls() throws RemoteException;

  int getCallState(int callId) throws RemoteException;

  boolean answerCall(int callId) throws RemoteException;

  boolean endCall(int callId) throws RemoteException;

  boolean sendDtmf(int callId, String dtmfSeq) throws RemoteException;

  boolean showCallActivity(int callId) throws RemoteException;

  abstract class Stub extends Binder implements IPhoneCallMgr {
    /**
     * This follows the same numbering rule as the listener codes, so showCallActivity is
     * FIRST_CALL_TRANSACTION + 7; the Proxy and onTransact must agree on every code.
     */
    static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getCurrentCalls = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getCallState = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_answerCall = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_endCall = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_sendDtmf = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_showCallActivity = (IBinder.FIRST_CALL_TRANSACTION + 7);

    public Stub(){
      this.attachInterface(this,DESCRIPTOR);
    }

    public static IPhoneCallMgr asInterface(IBinder obj){
      if (obj == null) {
        return null;
      }
      // When the service runs in the caller's process, this returns the Stub itself and calls
      // bypass parceling; otherwise a Proxy wraps the binder.
      IInterface iIf = obj.queryLocalInterface(DESCRIPTOR);
      if (iIf != null && iIf instanceof IPhoneCallMgr) {
        return (IPhoneCallMgr)iIf;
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
      // Only application codes carry the token, so INTERFACE_TRANSACTION, which answers with the
      // descriptor, is exempt.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code){
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_registerListener: {
          // The listener arrives as a binder. asInterface gives back the caller's own object when
          // both sides share a process and a listener Proxy otherwise, and a null listener arrives
          // as null.
          this.registerListener(IPhoneCallListener.Stub.asInterface(data.readStrongBinder()));
          // This zero header is what the Proxy's readException consumes before reading a result,
          // so it must precede any result value.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterListener: {
          this.unregisterListener(IPhoneCallListener.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getCurrentCalls: {
          List<PhoneCall> calls = getCurrentCalls();
          reply.writeNoException();
          // The list is written as a count followed by a flag and fields for each element, which
          // is the layout createTypedArrayList reads on the Proxy side.
          _Parcel.writeTypedList(reply, calls,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        case TRANSACTION_getCallState: {
          int state = getCallState(data.readInt());
          reply.writeNoException();
          reply.writeInt(state);
          return true;
        }
        case TRANSACTION_answerCall: {
          boolean result = answerCall(data.readInt());
          reply.writeNoException();
          // Booleans travel as 1 or 0, and the Proxy treats any non-zero int as true.
          reply.writeInt(result?1:0);
          return true;
        }
        case TRANSACTION_endCall: {
          boolean result = endCall(data.readInt());
          reply.writeNoException();
          reply.writeInt(result?1:0);
          return true;
        }
        case TRANSACTION_sendDtmf: {
          // The call id is read before the DTMF string because the Proxy writes them in that
          // order.
          boolean result = sendDtmf(data.readInt(),data.readString());
          reply.writeNoException();
          reply.writeInt(result?1:0);
          return true;
        }
        case TRANSACTION_showCallActivity: {
          boolean result = showCallActivity(data.readInt());
          reply.writeNoException();
          reply.writeInt(result?1:0);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements IPhoneCallMgr{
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

      @Override
      public void registerListener(IPhoneCallListener listener) throws RemoteException{
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // This sends the listener's binder, or a null binder for a null listener, which is what
          // lets the service call back into this process.
          data.writeStrongInterface(listener);
          // Flag 0 makes this a blocking call that waits until the service's registerListener
          // returns.
          this.mRemote.transact(Stub.TRANSACTION_registerListener, data,
              reply, 0);
          // This rethrows an exception the service reported in the reply header; otherwise it
          // moves past the header to any result.
          reply.readException();
        } finally {
          // Both Parcels are recycled in finally, so they return to the pool even when transact or
          // readException throws; results are copied out before this runs.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void unregisterListener(IPhoneCallListener listener)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongInterface(listener);
          this.mRemote.transact(Stub.TRANSACTION_unregisterListener, data,
              reply, 0);
          reply.readException();
        }finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public List<PhoneCall> getCurrentCalls() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<PhoneCall> result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_getCurrentCalls,data,reply,0);
          reply.readException();
          // Reads the count, then a flag and fields for each element, and a count of -1 yields
          // null. For example, two calls where the second is null arrive as 2, 1, fields, 0,
          // giving a list whose second entry is null.
          result = reply.createTypedArrayList(PhoneCall.CREATOR);
        }finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public int getCallState(int callId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(callId);
          this.mRemote.transact(Stub.TRANSACTION_getCallState,data,reply,0);
          reply.readException();
          result = reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public boolean answerCall(int callId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try{
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(callId);
          this.mRemote.transact(Stub.TRANSACTION_answerCall, data, reply, 0);
          reply.readException();
          // Any non-zero int becomes true, matching the 1 or 0 the Stub writes.
          result = reply.readInt()!=0;
        }finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public boolean endCall(int callId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(callId);
          this.mRemote.transact(Stub.TRANSACTION_endCall,data,reply,0);
          reply.readException();
          result = reply.readInt()!=0;
        }finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public boolean sendDtmf(int callId, String dtmfSeq) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try{
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(callId);
          // writeString accepts null, and the Stub's readString returns it as null.
          data.writeString(dtmfSeq);
          this.mRemote.transact(Stub.TRANSACTION_sendDtmf,data,reply,0);
          reply.readException();
          result = reply.readInt()!=0;
        }finally{
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public boolean showCallActivity(int callId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(callId);
          this.mRemote.transact(Stub.TRANSACTION_showCallActivity,data,reply,0);
          reply.readException();
          result = reply.readInt()!=0;
        }finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
    }
  }

  class _Parcel{
    private static<T> T readTypedObject(Parcel data,
        Parcelable.Creator<T> creator){
      T obj;
      // A flag of 0 means null; any other value means the object's fields follow.
      if(data.readInt()!=0)
        obj = creator.createFromParcel(data);
      else
        obj = null;
      return obj;
    }

    private static<T extends Parcelable> void writeTypedObject(final Parcel parcel,
        final T val, int parcelableFlags){
      // The flag 1 precedes the fields, while 0 stands alone for null.
      if (val!=null) {
        parcel.writeInt(1);
        val.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }

    private static<T extends Parcelable> void writeTypedList(Parcel parcel,
        List<T> val, int parcelableFlags){
      // A count of -1 marks a null list, distinct from an empty list, which writes count 0 and no
      // elements.
      if(val==null){
        parcel.writeInt(-1);
      }else{
        int N = val.size();
        int i = 0;
        // The count goes first so the reader knows how many flag-and-object entries follow; a list
        // of three calls writes 3, then three entries.
        parcel.writeInt(N);
        while (i<N) {
          writeTypedObject(parcel, val.get(i), parcelableFlags);
          i++;
        }
      }
    }
  }

  /**
   * Performs no action. getCurrentCalls returns null, getCallState returns 0, every boolean method
   * returns false, and asBinder returns null.
   */
  class Default implements IPhoneCallMgr{
    @Override
    public void registerListener(IPhoneCallListener listener) throws RemoteException {

    }

    @Override
    public void unregisterListener(IPhoneCallListener listener) throws RemoteException {

    }

    @Override
    public List<PhoneCall> getCurrentCalls() throws RemoteException {
      return null;
    }

    @Override
    public int getCallState(int callId) throws RemoteException {
      return 0;
    }

    @Override
    public boolean answerCall(int callId) throws RemoteException {
      return false;
    }

    @Override
    public boolean endCall(int callId) throws RemoteException {
      return false;
    }

    @Override
    public boolean sendDtmf(int callId, String dtmfSeq) throws RemoteException {
      return false;
    }

    @Override
    public boolean showCallActivity(int callId) throws RemoteException {
      return false;
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
