/*
 * Defines a Binder IPC contract for call-setup requests: starting a call after an alarm, joining
 * or rejecting a UspCallSetup, reporting a PTT button change and switching a proximity sensor,
 * each answering a boolean. Callers get an implementation from Stub.asInterface. In the same
 * process that is the local Stub itself; otherwise a Proxy wraps the remote IBinder. Proxy writes
 * the interface token and arguments into a Parcel and transacts with a per-method code.
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the concrete
 * method and replies with a no-exception marker and the result as an int. Default answers false
 * everywhere.
 */
package com.ralvenex.phonecallmgr;

import android.os.Parcel;
import android.os.Parcelable;

public interface IPhoneCallSetup extends android.os.IInterface
{
  /**
   * Proxy writes this token before each call and onTransact checks it, so both ends must use the
   * same string or enforceInterface rejects the transaction.
   */
  public static final java.lang.String DESCRIPTOR = "com.ralvenex.phonecallmgr.IPhoneCallSetup";

  /**
   * Framing for nullable Parcelables: a leading int of 1 means an object follows and 0 means null,
   * so the reader and writer must both use this layout.
   */
  static class _Parcel {
    private static <T> T readTypedObject(final Parcel in, Parcelable.Creator<T> c) {
      // The presence flag is read first, and a 0 gives null without touching the creator. On the
      // Stub side, joinCallSetup and rejectCallSetup can therefore receive null.
      return (0 != in.readInt()) ? c.createFromParcel(in) : null;
    }

    private static <T extends Parcelable> void writeTypedObject(final Parcel out, T t,
        int parcelableFlags) {
      // A null t writes only the 0 marker; otherwise 1 is followed by the object's own fields,
      // written with the given flags.
      if (t != null) {
        out.writeInt(1);
        t.writeToParcel(out, parcelableFlags);
      } else {
        out.writeInt(0);
      }
    }
  }

  public static abstract class Stub extends android.os.Binder implements com.ralvenex.phonecallmgr.IPhoneCallSetup
  {
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this object when
      // caller and service share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an IPhoneCallSetup interface,
     * generating a proxy if needed.
     */
    public static com.ralvenex.phonecallmgr.IPhoneCallSetup asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A matching local interface means the binder lives in this process, so it is returned
      // directly and calls skip parceling; otherwise each call goes through Proxy and transact.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.ralvenex.phonecallmgr.IPhoneCallSetup))) {
        return ((com.ralvenex.phonecallmgr.IPhoneCallSetup)iin);
      }
      return new com.ralvenex.phonecallmgr.IPhoneCallSetup.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // Only user call codes carry the interface token; system codes such as INTERFACE_TRANSACTION
      // arrive without one, so checking them would fail.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // A descriptor query is answered with DESCRIPTOR alone, with no no-exception marker
          // before it.
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_startCallAfterAlarm:
        {
          java.lang.String _arg0;
          // Arguments are read in exactly the order Proxy writes them: the dial digits string,
          // then the caller id int.
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          boolean _result = this.startCallAfterAlarm(_arg0, _arg1);
          reply.writeNoException();
          // Booleans travel as ints, true as 1 and false as 0, and Proxy treats any non-zero value
          // as true.
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_joinCallSetup:
        {
          com.ralvenex.unitecommon.elements.usp.UspCallSetup _arg0;
          // The cast narrows the creator's result; a 0 presence marker yields null here.
          _arg0 = (com.ralvenex.unitecommon.elements.usp.UspCallSetup)_Parcel.readTypedObject(data, com.ralvenex.unitecommon.elements.usp.UspCallSetup.CREATOR);
          boolean _result = this.joinCallSetup(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_rejectCallSetup:
        {
          com.ralvenex.unitecommon.elements.usp.UspCallSetup _arg0;
          _arg0 = (com.ralvenex.unitecommon.elements.usp.UspCallSetup)_Parcel.readTypedObject(data, com.ralvenex.unitecommon.elements.usp.UspCallSetup.CREATOR);
          boolean _result = this.rejectCallSetup(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_pttButtonChange:
        {
          int _arg0;
          _arg0 = data.readInt();
          boolean _arg1;
          // The pressed flag arrives as an int, and any non-zero value means pressed.
          _arg1 = (0!=data.readInt());
          boolean _result = this.pttButtonChange(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_pttActivateProximitySensor:
        {
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          boolean _result = this.pttActivateProximitySensor(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        default:
        {
          // Codes not listed here go to Binder, which handles the remaining system transactions.
          return super.onTransact(code, data, reply, flags);
        }
      }
      // Returning true tells Binder the code was handled and the reply is filled in.
      return true;
    }
    private static class Proxy implements com.ralvenex.phonecallmgr.IPhoneCallSetup
    {
      /**
       * Every call is sent through this remote binder, and asBinder exposes it.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      /**
       * Request to start a call after an alarm has been received.
       */
      @Override public boolean startCallAfterAlarm(java.lang.String dialDigits, int callerId) throws android.os.RemoteException
      {
        // Both parcels come from the shared pool. The finally block recycles them even when
        // transact or readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          // The token goes first, then the arguments in the order onTransact reads them; changing
          // the order on one side only corrupts the call.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(dialDigits);
          _data.writeInt(callerId);
          // Flags of 0 make a blocking two-way call, so this waits for the service's reply.
          mRemote.transact(Stub.TRANSACTION_startCallAfterAlarm, _data, _reply, 0);
          // An exception written by the remote side is rethrown here, before the result int is
          // read; after writeNoException the reply goes on with the boolean.
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Request to join a (U)SP call-setup.
       */
      @Override public boolean joinCallSetup(com.ralvenex.unitecommon.elements.usp.UspCallSetup callSetup) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null callSetup is sent as the 0 marker only and reaches the service as null.
          _Parcel.writeTypedObject(_data, callSetup, 0);
          mRemote.transact(Stub.TRANSACTION_joinCallSetup, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Reject a (U)SP call setup.
       */
      @Override public boolean rejectCallSetup(com.ralvenex.unitecommon.elements.usp.UspCallSetup callSetup) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(_data, callSetup, 0);
          mRemote.transact(Stub.TRANSACTION_rejectCallSetup, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Notify a PTT button state change.
       */
      @Override public boolean pttButtonChange(int keyCode, boolean pressed) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(keyCode);
          // pressed is encoded as 1 or 0 to match the int the Stub reads back.
          _data.writeInt(((pressed)?(1):(0)));
          mRemote.transact(Stub.TRANSACTION_pttButtonChange, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Activate/Deactivate proximity sensor.
       */
      @Override public boolean pttActivateProximitySensor(boolean activate) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((activate)?(1):(0)));
          mRemote.transact(Stub.TRANSACTION_pttActivateProximitySensor, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order. Proxy and Stub both use
     * these constants, so both ends of a connection must agree on every number.
     */
    static final int TRANSACTION_startCallAfterAlarm = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_joinCallSetup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_rejectCallSetup = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_pttButtonChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_pttActivateProximitySensor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
  }
  /**
   * Request to start a call after an alarm has been received.
   */
  public boolean startCallAfterAlarm(java.lang.String dialDigits, int callerId) throws android.os.RemoteException;
  /**
   * Request to join a (U)SP call-setup.
   */
  public boolean joinCallSetup(com.ralvenex.unitecommon.elements.usp.UspCallSetup callSetup) throws android.os.RemoteException;
  /**
   * Reject a (U)SP call setup.
   */
  public boolean rejectCallSetup(com.ralvenex.unitecommon.elements.usp.UspCallSetup callSetup) throws android.os.RemoteException;
  /**
   * Notify a PTT button state change.
   */
  public boolean pttButtonChange(int keyCode, boolean pressed) throws android.os.RemoteException;
  /**
   * Activate/Deactivate proximity sensor.
   */
  public boolean pttActivateProximitySensor(boolean activate) throws android.os.RemoteException;
  /**
   * A fallback implementation: every request reports false and asBinder gives null, so no service
   * or remote side stands behind it.
   */
  public static class Default implements com.ralvenex.phonecallmgr.IPhoneCallSetup
  {
    /**
     * Request to start a call after an alarm has been received.
     */
    @Override public boolean startCallAfterAlarm(java.lang.String dialDigits, int callerId) throws android.os.RemoteException
    {
      return false;
    }
    /**
     * Request to join a (U)SP call-setup.
     */
    @Override public boolean joinCallSetup(com.ralvenex.unitecommon.elements.usp.UspCallSetup callSetup) throws android.os.RemoteException
    {
      return false;
    }
    /**
     * Reject a (U)SP call setup.
     */
    @Override public boolean rejectCallSetup(com.ralvenex.unitecommon.elements.usp.UspCallSetup callSetup) throws android.os.RemoteException
    {
      return false;
    }
    /**
     * Notify a PTT button state change.
     */
    @Override public boolean pttButtonChange(int keyCode, boolean pressed) throws android.os.RemoteException
    {
      return false;
    }
    /**
     * Activate/Deactivate proximity sensor.
     */
    @Override public boolean pttActivateProximitySensor(boolean activate) throws android.os.RemoteException
    {
      return false;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
}
