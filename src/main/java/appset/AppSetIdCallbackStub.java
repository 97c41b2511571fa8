/*
 * Receives the app set ID answer over Binder and settles a pending task with it. onTransact
 * unparcels a Status and an optional AppSetIdParcel, and turns the parcel into an AppSetIdResult.
 * It then either sets that result on the listener's TaskCompletion or fails the task with an
 * ApiError built from the status.
 */
package appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import api.ApiError;
import api.ResolvableApiError;
import appsetdata.AppSetIdParcel;
import appsetdata.AppSetIdResult;
import com.google.android.gms.common.api.Status;
import tasks.ResultCallback;
import tasks.TaskCompletion;

public final class AppSetIdCallbackStub extends Binder implements IInterface {
    /**
     * The completion field of this callback is the task that the incoming transaction settles.
     */
    public final ResultCallback listener;

    public AppSetIdCallbackStub(ResultCallback resultCallback) {
    	super();
        this.listener = resultCallback;
        // Registering the descriptor here makes queryLocalInterface return this object, and makes
        // the enforceInterface check in onTransact compare against the same string.
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Codes up to 16777215 (0x00FFFFFF) are user calls and must carry this interface
        // descriptor, or enforceInterface throws SecurityException. Higher codes are system
        // transactions, which Binder's own onTransact may handle.
        if (code <= 16777215) {
            parcel.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, parcel, reply, flags)) {
            return true;
        }
        // Only transaction code 1 carries a result; any other user code returns false.
        if (code != 1) {
            return false;
        }
        Parcelable.Creator<Status> creator = Status.CREATOR;
        int marker = ParcelCodec.marker;
        // Each parcelable is preceded by an int flag, where 0 means null, so the Status must be
        // read before the id parcel.
        Status status = parcel.readInt() == 0 ? null : (Status) creator.createFromParcel(parcel);
        Parcelable.Creator<AppSetIdParcel> idCreator = AppSetIdParcel.CREATOR;
        AppSetIdParcel idParcel = parcel.readInt() == 0 ? null : (AppSetIdParcel) idCreator.createFromParcel(parcel);
        AppSetIdResult result = idParcel == null ? null : new AppSetIdResult(idParcel.id, idParcel.scope);
        // A value of field a at or below zero sets the result, which is null when no id parcel was
        // sent. A positive value fails the task, with ResolvableApiError when field c is non-null
        // and plain ApiError otherwise.
        int statusCode = status.a;
        TaskCompletion completion = this.listener.completion;
        if (statusCode <= 0) {
            completion.setResult(result);
        } else {
            completion.setException(status.c != null ? new ResolvableApiError(status) : new ApiError(status));
        }
        return true;
    }
}
