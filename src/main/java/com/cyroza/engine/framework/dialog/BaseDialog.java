/*
 * Base for the engine's dialogs; it looks up colours, strings, views, drawables and layouts by
 * name through ResUtil. A subclass inflates its layout with setContentLayout, which then calls the
 * initViews hook. initWindow is called separately and centres the window, sizing its width from
 * the screen. The public scan callback is set through setScanListener for subclasses to report to.
 */
package com.cyroza.engine.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cyroza.engine.util.ScreenUtil;
import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.security.util.ResUtil;

public abstract class BaseDialog
    extends Dialog
{
    public Context context;
    public AVLScanResultCallback scanListener;

    public BaseDialog( Context context, int themeResId )
    {
        super( context, themeResId );
        // Kept in its own field, so the name lookups use the context passed in rather than the one
        // Dialog wraps.
        this.context = context;
    }

    /**
     * Resources are resolved by name at run time through ResUtil rather than by generated ids.
     */
    protected int getColor( String name )
    {
        return this.context.getResources().getColor( ResUtil.getColorId( this.context, name ) );
    }

    public void initWindow()
    {
        WindowManager.LayoutParams params;
        int width;
        int height;
        int px;
        width = ScreenUtil.getScreenWidth( context );
        height = ScreenUtil.getScreenHeight( context );
        // Sizing uses the shorter screen side, so the width is the same in portrait and landscape.
        px = height < width ? height : width;
        // This edits the current attributes, and setAttributes then applies them. A Dialog creates
        // its window in its constructor, so the window already exists here.
        params = getWindow().getAttributes();
        // x is an offset from the gravity position, so 0 keeps the dialog exactly centred.
        params.x = 0;
        // Width is four fifths of the shorter side. For example, a 1080×1920 screen gives 864 px.
        params.width = (4 * px) / 5;
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        // An alpha of 1.0 leaves the whole window fully opaque.
        params.alpha = 1.0F;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes( params );
    }

    protected void setContentLayout( int layoutResId )
    {
        View contentView;
        // With a null parent, the layout params on the inflated root element are not applied.
        contentView = LayoutInflater.from( context ).inflate( layoutResId, null );
        setContentView( contentView );
        // initViews runs after setContentView, so the view is already attached when subclasses
        // look up children.
        initViews( contentView );
    }

    protected abstract void initViews( View view );

    public void setScanListener( AVLScanResultCallback scanListener )
    {
        this.scanListener = scanListener;
    }

    protected int getViewId( String name )
    {
        return ResUtil.getViewId( context, name );
    }

    public String getString( String name )
    {
        return context.getResources().getString( ResUtil.getStringId( context, name ) );
    }

    protected int getDrawableId( String name )
    {
        return ResUtil.getDrawableId( context, name );
    }

    protected int getLayoutId( String name )
    {
        return ResUtil.getLayoutId( context, name );
    }
}
