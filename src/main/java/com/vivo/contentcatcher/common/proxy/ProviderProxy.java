/*
 * Declares the ContentProvider-style operations (create, type lookup, query, insert, delete,
 * update, file open and call) as abstract methods for subclasses to implement. It also holds one
 * Context, which a caller stores with setContext and implementations read through getContext or
 * the protected field.
 */
package com.vivo.contentcatcher.common.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public abstract class ProviderProxy {

    /**
     * Null until setContext is called, because nothing here assigns it otherwise; an
     * implementation that uses it in onCreate needs the context set before onCreate runs.
     */
    protected Context mContext;

    public abstract boolean onCreate();

    public abstract String getType(Uri uri);

    public abstract Cursor query(Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder);

    public abstract Uri insert(Uri uri, ContentValues contentValues);

    public abstract int delete(Uri uri, String selection, String[] selectionArgs);

    public abstract int update(Uri uri, ContentValues values,
                               String selection, String[] selectionArgs);

    public abstract ParcelFileDescriptor openFile(
            Uri uri, String mode) throws FileNotFoundException;

    public abstract Bundle call(String method, String arg, Bundle extras);

    /**
     * 设置上下文环境
     * @param context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 获取上下文
     * @return
     */
    public Context getContext() {
        return mContext;
    }
}
