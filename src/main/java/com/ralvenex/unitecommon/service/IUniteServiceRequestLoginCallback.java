/*
 * Defines a one-way binder callback that reports the outcome of a login request with plain
 * integers: onResponse carries a status and onFailure an error code. A receiver subclasses Stub
 * and registers it; the other side gets a direct reference or a Proxy through Stub.asInterface.
 * Each Proxy method writes the interface token and the int, then sends it under its own
 * transaction code without waiting. Stub.onTransact checks the token, reads the int back and calls
 * the matching method, so both sides must agree on the codes.
 */
package com.ralvenex.unitecommon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUniteServiceRequestLoginCallback extends IInterface
{
  /** Default implementation for IUniteServiceRequestLoginCallback. */
  class Default implements IUniteServiceRequestLoginCallback
  {
    /**
     * Does nothing, so a Default instance can stand in where no real listener exists.
     */
    @Override public void onResponse(int status) throws RemoteException
    {
    }
    @Override public void onFailure(int errCode) throws RemoteException
    {
    }
    @Override
    public IBinder asBinder() {
      // Returns no binder, so this instance cannot be handed to another process.
      return null;
    }
  }

  /** Local-side IPC implementation stub class. */
  abstract class Stub extends Binder implements IUniteServiceRequestLoginCallback
  {
    private static class Proxy implements IUniteServiceRequestLoginCallback
    {
      private IBinder mRemote;
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }

      @Override public IBinder asBinder()
      {
        return mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      @Override public void onResponse(int status) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A primitive needs no presence marker, so the parcel holds exactly the token and this
          // one int.
          _data.writeInt(status);
          // One-way: the call returns once queued, so no reply is read and the caller does not
          // learn whether the receiver handled it.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onResponse, _data, _reply, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          // Runs even when transact throws, so the pooled parcel is always returned.
          _data.recycle();
        }
      }

      @Override public void onFailure(int errCode) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(errCode);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onFailure, _data, _reply, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /** Cast an IBinder object into an IUniteServiceRequestLoginCallback interface, generating a proxy if needed. */
    public static IUniteServiceRequestLoginCallback asInterface(IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Yields the object itself only when the binder was created in this process; otherwise a
      // Proxy is built that parcels every call.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IUniteServiceRequestLoginCallback))) {
        return ((IUniteServiceRequestLoginCallback)iin);
      }
      return new Proxy(obj);
    }
    @Override public IBinder asBinder()
    {
      return this;
    }

    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      String descriptor = DESCRIPTOR;
      // Application codes must start with this interface's token; system codes such as
      // INTERFACE_TRANSACTION skip the check.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onResponse: {
          int _arg0;
          // The value is passed on as read, with no range check, so the implementer must handle
          // any int.
          _arg0 = data.readInt();
          this.onResponse(_arg0);
          return true;
        }
        case TRANSACTION_onFailure: {
          int _arg0;
          _arg0 = data.readInt();
          this.onFailure(_arg0);
          return true;
        }
        default: {
          // Codes not listed go to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    /**
     * Code values are fixed by their offset from FIRST_CALL_TRANSACTION and must match the
     * sender's.
     */
    static final int TRANSACTION_onResponse = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  /** The descriptor for this interface. */
  public static final String DESCRIPTOR = "com.ralvenex.unitecommon.service.IUniteServiceRequestLoginCallback";

  public void onResponse(int status) throws RemoteException;
  public void onFailure(int errCode) throws RemoteException;

}
