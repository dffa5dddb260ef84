/*
 * Defines a Binder interface with a single call, getMessage, in the usual stub and proxy form.
 * asInterface returns the local implementation when the binder lives in this process, and
 * otherwise wraps the binder in Proxy. Proxy marshals each call into a Parcel transaction with
 * code 1, and Stub.onTransact unpacks it on the serving side and runs the concrete getMessage.
 * Both sides must use the same descriptor string, which is written as the interface token and
 * checked with enforceInterface.
 */
package com.ixsavo.stock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStockService extends IInterface
{
  String getMessage() throws RemoteException;

  public static abstract class Stub extends Binder implements IStockService
  {
    public static IStockService asInterface(IBinder binder)
    {
      IStockService service;
      if (binder == null)
      {
        service = null;
      }
      else
      {
        // A binder in the same process hands back its own implementation here, so calls skip
        // marshalling entirely.
        IInterface localInterface = binder.queryLocalInterface("com.galaxy.stock.IJL1ZxgInterface");
        if ((localInterface != null) && ((localInterface instanceof IStockService)))
          service = (IStockService)localInterface;
        else
          service = new Proxy(binder);
      }
      return service;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled;
      switch (code)
      {
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      // This code is IBinder.INTERFACE_TRANSACTION, a descriptor query, and it is answered by
      // writing the descriptor string.
      case 1598968902:
        reply.writeString("com.galaxy.stock.IJL1ZxgInterface");
        handled = true;
        break;
      case 1:
        // Throws SecurityException when the caller's token differs from the descriptor, so a
        // mismatched client is rejected before getMessage runs.
        data.enforceInterface("com.galaxy.stock.IJL1ZxgInterface");
        String message = getMessage();
        reply.writeNoException();
        reply.writeString(message);
        handled = true;
      }
      return handled;
    }

    private static final class Proxy
      implements IStockService
    {
      private IBinder binder;

      Proxy(IBinder binder)
      {
        this.binder = binder;
      }

      @Override
      public final IBinder asBinder()
      {
        return this.binder;
      }

      @Override
      public final String getMessage()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.galaxy.stock.IJL1ZxgInterface");
          this.binder.transact(1, data, reply, 0);
          // Rethrows any exception the server wrote into the reply; after writeNoException it
          // consumes only that header, leaving the string next.
          reply.readException();
          return reply.readString();
        }
        finally
        {
          // Both parcels come from Parcel.obtain's pool, so they are returned in finally even when
          // transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
