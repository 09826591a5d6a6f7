package com.cyroza.engine.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cyroza.engine.common.ScreenUtil;
import com.cyroza.engine.framework.ui.listener.DialogListener;
import com.cyroza.engine.security.res.ResUtil;

public abstract class BaseDialog2
    extends Dialog
{
    public Context context;
    public DialogListener listener;

    public BaseDialog2( Context context, int themeResId )
    {
        super( context, themeResId );
        this.context = context;
    }

    /**
     * Resources are resolved by name at run time through ResUtil rather than by generated ids.
     */
    protected int getColor2( String name )
    {
        return this.context.getResources().getColor( ResUtil.getColorId( this.context, name ) );
    }

    public void setupWindow()
    {
        WindowManager.LayoutParams params;
        int width;
        int height;
        int px;
        width = ScreenUtil.getScreenWidth( context );
        height = ScreenUtil.getScreenHeight( context );
        // Sizing uses the shorter screen side, so the width is the same in portrait and landscape.
        px = height < width ? height : width;
        params = getWindow().getAttributes();
        params.x = 0;
        // Width is four fifths of the shorter side. For example, a 1080×1920 screen gives 864 px.
        params.width = (4 * px) / 5;
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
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

    public void setListener( DialogListener listener )
    {
        this.listener = listener;
    }

    protected int getIdRes( String name )
    {
        return ResUtil.getResourceId( context, name );
    }

    public String getString2( String name )
    {
        return context.getResources().getString( ResUtil.getStringId( context, name ) );
    }

    protected int getDrawableRes( String name )
    {
        return ResUtil.getViewId( context, name );
    }

    protected int getLayoutRes( String name )
    {
        return ResUtil.getLayoutId( context, name );
    }
}
