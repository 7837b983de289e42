/*
 * Defines a two-method one-way binder callback that reports the outcome of a request: onResponse
 * carries the UspMessage answer and onFailure carries a UsdStatusCode. A receiver subclasses Stub
 * and registers it; the sending side obtains an implementation through Stub.asInterface, which
 * returns the local object in the same process or wraps the binder in a Proxy. Each Proxy method
 * writes the interface token and a presence-prefixed argument and sends it under its own
 * transaction code without waiting. Stub.onTransact uses that code to pick the method, so the
 * codes and the argument encoding must match on both ends.
 */
package com.ralvenex.unitecommon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ralvenex.unitecommon.elements.usd.UsdStatusCode;
import com.ralvenex.unitecommon.elements.usp.UspMessage;

public interface IUniteServiceRequestCallback extends IInterface
{
  /** Default implementation for IUniteServiceRequestCallback. */
  class Default implements IUniteServiceRequestCallback
  {
    /**
     * Does nothing, so a Default instance can stand in where no real listener exists.
     */
    @Override public void onResponse(UspMessage response) throws RemoteException
    {
    }
    /**
     * Does nothing, so failures are silently dropped when this default is used.
     */
    @Override public void onFailure(UsdStatusCode failureStatusCode) throws RemoteException
    {
    }
    @Override
    public IBinder asBinder() {
      // Returns no binder, so this instance cannot be handed to another process.
      return null;
    }
  }

  /** Local-side IPC implementation stub class. */
  abstract class Stub extends Binder implements IUniteServiceRequestCallback
  {
    private static class Proxy implements IUniteServiceRequestCallback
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

      @Override public void onResponse(UspMessage response) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(_data, response, 0);
          // One-way: transact returns as soon as the call is queued, so no reply parcel is needed
          // and any exception in the receiver's onResponse stays on the receiver's side.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onResponse, _data, _reply, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }

      @Override public void onFailure(UsdStatusCode failureStatusCode) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null status code is sent as a single 0 marker and arrives on the other side as null.
          _Parcel.writeTypedObject(_data, failureStatusCode, 0);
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
    /** Cast an IBinder object into an IUniteServiceRequestCallback interface, generating a proxy if needed. */
    public static IUniteServiceRequestCallback asInterface(IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface finds the object only when the binder lives in this process; in that
      // case calls go directly to it without parcelling.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IUniteServiceRequestCallback))) {
        return ((IUniteServiceRequestCallback)iin);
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
      // The token check applies only to application call codes; a parcel written under another
      // interface's token is rejected here before dispatch.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onResponse: {
          // The creator passed here must be the one whose fields mirror UspMessage.writeToParcel,
          // otherwise the parcel is misread.
          this.onResponse(_Parcel.readTypedObject(data, UspMessage.CREATOR));
          return true;
        }
        case TRANSACTION_onFailure: {
          this.onFailure(_Parcel.readTypedObject(data, UsdStatusCode.CREATOR));
          return true;
        }
        default: {
          // Any code not listed, including unknown ones, falls back to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    /**
     * The two codes differ only by their offset from FIRST_CALL_TRANSACTION, so reordering them
     * breaks every process built against the old values.
     */
    static final int TRANSACTION_onResponse = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  /** The descriptor for this interface. */
  public static final String DESCRIPTOR = "com.ralvenex.unitecommon.service.IUniteServiceRequestCallback";
  public void onResponse(UspMessage response) throws RemoteException;
  public void onFailure(UsdStatusCode failureStatusCode) throws RemoteException;
  public static class _Parcel {
  /**
   * Writes 1 then the object's fields, or just 0 for null; readTypedObject below reads the marker
   * first and returns null when it is 0.
   */
  private static  <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
    if (value != null) {
      parcel.writeInt(1);
      value.writeToParcel(parcel, parcelableFlags);
    }
    else {
      parcel.writeInt(0);
    }
  }
  private static  <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
    if (0!=parcel.readInt()) {
      return c.createFromParcel(parcel);
    }
    else {
      return null;
    }
  }
}
}
