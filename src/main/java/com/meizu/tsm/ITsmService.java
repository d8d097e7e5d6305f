/*
 * Serves five string-returning calls over Android Binder, identified by the descriptor
 * "com.meizu.tsm.ITsmService". A concrete subclass of Stub supplies the five methods. onTransact
 * maps each incoming transaction code to one of them. It checks the descriptor, reads at most one
 * string argument, invokes the method, and writes an empty exception header followed by the string
 * result.
 */
package com.meizu.tsm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITsmService extends IInterface {
	
	public String getVersion() throws RemoteException;
	
	String getCplc() throws RemoteException;
	
	String getDefaultCard() throws RemoteException;
	
	String setDefaultCard(String instance_id) throws RemoteException;
	
	String appletManage(String params) throws RemoteException;
	
	abstract class Stub extends Binder implements ITsmService {
		public Stub() {
			// Registering the descriptor lets queryLocalInterface return this object directly to
			// callers in the same process.
			this.attachInterface(this, "com.meizu.tsm.ITsmService");
		}
		
		public IBinder asBinder() {
			return this;
		}
		
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            	// Answers descriptor queries so a client can confirm which interface the binder
            	// implements.
            	case INTERFACE_TRANSACTION:
	            {
	            	reply.writeString("com.meizu.tsm.ITsmService");
	            	return true;
	            }
            
            	case TRANSACTION_getVersion:
	            {
	            	// enforceInterface throws if the caller's parcel was written for a different
	            	// descriptor, so no method runs on a mismatched request.
	            	data.enforceInterface("com.meizu.tsm.ITsmService");
	            	
	            	// invoke method
	            	String _arg0 = this.getVersion();
	            	// The header must come before the result, because the client reads the
	            	// exception status first and only then the returned string.
	            	reply.writeNoException();
	            	reply.writeString(_arg0);
	            	return true;
	            }
            
            	case TRANSACTION_getCplc:
	            {
	            	data.enforceInterface("com.meizu.tsm.ITsmService");
	            	
	            	// invoke method
	            	String _arg0 = this.getCplc();
	            	reply.writeNoException();
	            	reply.writeString(_arg0);
	            	return true;
	            }
            
            	case TRANSACTION_getDefaultCard:
            	{
            		data.enforceInterface("com.meizu.tsm.ITsmService");
	            	
	            	// invoke method
	            	String result = this.getDefaultCard();
	            	reply.writeNoException();
	            	reply.writeString(result);
	            	return true;
            	}
            	
            	case TRANSACTION_setDefaultCard:
            	{
            		data.enforceInterface("com.meizu.tsm.ITsmService");
	            	
	            	// read params
	            	String instance_id = data.readString();
	            	
	            	// invoke method
	            	String result = this.setDefaultCard(instance_id);
	            	reply.writeNoException();
	            	reply.writeString(result);
	            	return true;
            	}
            	
            	case TRANSACTION_appletManage:
            	{
            		data.enforceInterface("com.meizu.tsm.ITsmService");
            		
            		// read params
            		String params = data.readString();
            		
            		// invoke method
            		String result = this.appletManage(params);
            		reply.writeNoException();
            		reply.writeString(result);
            		return true;
            	}
            }
            
            // Codes not matched above go to Binder, which handles its own system codes and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
        }
		
		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION, so appletManage is
		 * FIRST_CALL_TRANSACTION + 4. The calling side must use the same numbering, and reordering
		 * these constants would send calls to the wrong method.
		 */
		static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getCplc = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getDefaultCard = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_setDefaultCard = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_appletManage = IBinder.FIRST_CALL_TRANSACTION + 4;
	}
}
