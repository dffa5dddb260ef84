package com.ixsavo.stock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract with a single call, getMessage, sent as transaction code 1 under the descriptor
 * string used below.
 */
public interface IStockService extends IInterface
{
  String getMessage() throws RemoteException;

  public static abstract class Stub extends Binder implements IStockService
  {
    /**
     * Returns null for a null binder. An object in the same process is returned directly; any
     * other binder is wrapped in a Proxy.
     */
    public static IStockService asInterface(IBinder paramIBinder)
    {
      IStockService localObject;
      if (paramIBinder == null)
      {
        localObject = null;
      }
      else
      {
        // The descriptor must be the same string in asInterface, onTransact and Proxy, or the
        // lookup and enforceInterface checks will not match.
        IInterface localIInterface = paramIBinder.queryLocalInterface("com.galaxy.stock.IJL1ZxgInterface");
        if ((localIInterface != null) && ((localIInterface instanceof IStockService)))
          localObject = (IStockService)localIInterface;
        else
          localObject = new Proxy(paramIBinder);
      }
      return localObject;
    }

    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      boolean bool;
      switch (paramInt1)
      {
      default:
        bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        break;
      // This is IBinder.INTERFACE_TRANSACTION; it answers with the descriptor.
      case 1598968902:
        paramParcel2.writeString("com.galaxy.stock.IJL1ZxgInterface");
        bool = true;
        break;
      case 1:
        paramParcel1.enforceInterface("com.galaxy.stock.IJL1ZxgInterface");
        String str = getMessage();
        // Reply order (no-exception marker, then string) must match the Proxy's readException then
        // readString.
        paramParcel2.writeNoException();
        paramParcel2.writeString(str);
        bool = true;
      }
      return bool;
    }

    private static final class Proxy
      implements IStockService
    {
      private IBinder binder;

      Proxy(IBinder paramIBinder)
      {
        this.binder = paramIBinder;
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
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.galaxy.stock.IJL1ZxgInterface");
          // Flag 0 makes a synchronous call that waits for the reply.
          this.binder.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
          String str = localParcel2.readString();
          return str;
        }
        finally
        {
          // Both parcels are recycled even when transact or readException throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
