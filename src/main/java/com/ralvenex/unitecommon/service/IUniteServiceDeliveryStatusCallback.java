/*
 * Defines a one-way binder callback through which another process hands over a UsdDeliveryStatus.
 * A receiver subclasses Stub and passes it across processes; the other side wraps the binder with
 * Stub.asInterface and gets the local object in the same process or a Proxy otherwise.
 * Proxy.onStatus writes the interface token and a presence-prefixed status into a Parcel, and
 * Stub.onTransact checks the token, reads the status with the matching _Parcel helper and calls
 * the implementer's onStatus. Writer and reader must keep the same order of values for a
 * transaction to decode.
 */
package com.ralvenex.unitecommon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ralvenex.unitecommon.elements.usd.UsdDeliveryStatus;

public interface IUniteServiceDeliveryStatusCallback extends IInterface
{
  /** Default implementation for IUniteServiceDeliveryStatusCallback. */
  class Default implements IUniteServiceDeliveryStatusCallback
  {
    /**
     * Does nothing, so a Default instance can stand in where no real listener exists.
     */
    @Override public void onStatus(UsdDeliveryStatus deliveryStatus) throws RemoteException
    {
    }
    @Override
    public IBinder asBinder() {
      // Returns no binder, so this instance cannot be handed to another process.
      return null;
    }
  }

  /** Local-side IPC implementation stub class. */
  abstract class Stub extends Binder implements IUniteServiceDeliveryStatusCallback
  {
    private static class Proxy implements IUniteServiceDeliveryStatusCallback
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

      @Override public void onStatus(UsdDeliveryStatus deliveryStatus) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
          // The token written first is what enforceInterface checks on the receiving side before
          // any argument is read.
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(_data, deliveryStatus, 0);
          // FLAG_ONEWAY makes transact return without waiting for the receiver, which is why no
          // reply parcel is obtained and the caller never learns whether onStatus succeeded.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onStatus, _data, _reply, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          // Runs even when transact throws, so the pooled parcel is always returned.
          _data.recycle();
        }
      }
    }
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /** Cast an IBinder object into an IUniteServiceDeliveryStatusCallback interface, generating a proxy if needed. */
    public static IUniteServiceDeliveryStatusCallback asInterface(IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IUniteServiceDeliveryStatusCallback))) {
        return ((IUniteServiceDeliveryStatusCallback)iin);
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
      // Only codes in the application range carry the interface token; system codes such as
      // INTERFACE_TRANSACTION are handled without that check.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onStatus: {
          // A null status sent by the proxy arrives here as null, because readTypedObject finds
          // the leading 0 marker.
          this.onStatus(_Parcel.readTypedObject(data, UsdDeliveryStatus.CREATOR));
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    static final int TRANSACTION_onStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  /** The descriptor for this interface. */
  public static final String DESCRIPTOR = "com.ralvenex.unitecommon.service.IUniteServiceDeliveryStatusCallback";
  public void onStatus(UsdDeliveryStatus deliveryStatus) throws RemoteException;
  public static class _Parcel {
  /**
   * Writes 1 followed by the object's own fields, or a lone 0 for null; readTypedObject below
   * consumes the same marker, so both must change together.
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
