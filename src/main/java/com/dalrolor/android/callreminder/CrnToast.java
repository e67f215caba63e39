/*
 * Builds a long-duration custom toast whose look comes from the user's stored settings. init loads
 * the settings map once and derives four values from it: an alpha from the transparency
 * percentage, a gravity from the position index, a background color from an index into the
 * values_colors array, and a text size through CrnUtils. It then inflates toast_layout and applies
 * two gradient backgrounds and alpha-blended text colors. The static color helpers are public, so
 * other code can reuse them.
 */
package com.dalrolor.android.callreminder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolor.android.callreminder.CrnConstants.Settings;
import com.dalrolor.android.callreminder.log.CrnLog;
import com.dalrolor.android.callreminder.persistence.PersistenceController;

import java.util.Map;

public class CrnToast extends Toast {
    private static final String TAG = CrnApplication.TAG + ".CrnToast";

    public CrnToast( Context context, String theMessage, String category ) {
        super( context );
        init( context, theMessage, category );
    }

    private void init( final Context ctx, final String theMessage, final String category ) {

        // Each numeric setting below is parsed with Integer.parseInt, so a missing or non-numeric
        // value ends construction with a NumberFormatException.
        Map<String, String> settings = PersistenceController.loadValuesOfSettings( ctx );
        LayoutInflater blower = LayoutInflater.from( ctx );

        //Do calculations first
        //Alpha value between 0 and 255 derived from the transparency setting
        int alpha = getTransparency( settings );
        CrnLog.trace( TAG, ".init() Converted alpha is " + alpha );

        int position = getPosition( settings );
        int colorIdx = Integer.parseInt( settings.get( Settings.TOAST_COLOR ) );
        // The stored index must lie inside the values_colors array, otherwise the lookup throws
        // ArrayIndexOutOfBoundsException.
        int color = ctx.getResources().getIntArray( R.array.values_colors )[colorIdx];
        CrnLog.trace( TAG, ".init() Color index is " + colorIdx + " and converted color is " + color );

        int textIdx = Integer.parseInt( settings.get( Settings.TEXT_SIZE ) );

        //Then create and update GUI
        setDuration( Toast.LENGTH_LONG );
        // Only the vertical gravity comes from the setting; both offsets stay zero.
        setGravity( position, 0, 0 );

        // inflate custom view
        RelativeLayout root = (RelativeLayout) blower.inflate( R.layout.toast_layout, null );

        //Setup GUI - Background gradients!
        root.findViewById( R.id.root_element ).setBackgroundDrawable( getMainGradient( ctx, alpha, color ) );
        // The title bar uses a fixed blue gradient with the same alpha as the body, so both fade
        // together.
        root.findViewById( R.id.title_bar ).setBackgroundDrawable( getBlueGradient( ctx, alpha ) );

        //Setup GUI - Texts!
        TextView text = (TextView) root.findViewById( R.id.message );
        text.setText( theMessage );
        text.setTextColor( getTextColor( ctx, alpha ) );
        text.setTextSize( CrnUtils.getPreferredTextSize( textIdx ) );

        TextView catTitle = (TextView) root.findViewById( R.id.title );
        // With a null or empty category the title keeps whatever text the layout defines.
        if ( ( category != null ) && ( !category.isEmpty() ) ) {
            catTitle.setText( category );
        }
        // Title text is white with the toast's alpha, for example alpha 127 gives 0x7FFFFFFF.
        catTitle.setTextColor( mixColorWithTransparency( alpha, 0xFFFFFF ) );

        setView( root );
    }

    private GradientDrawable getBlueGradient( Context ctx, int transparency ) {

        int cornerRadii = CrnUtils.dp2px( ctx, 10f );

        final int color1 = 0xff16a7d4;
        final int color2 = 0xff16a7d4;
        final int color3 = 0xff067eae;
        int[] colors = { color1, color2, color3 };

        GradientDrawable blueGradient = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, colors );
        blueGradient.setGradientCenter( 0.5f, 0.5f );
        blueGradient.setAlpha( transparency );
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners are rounded.
        blueGradient.setCornerRadii( new float[] { cornerRadii, cornerRadii, cornerRadii, cornerRadii, 0, 0, 0, 0 } );

        return blueGradient;
    }

    private GradientDrawable getMainGradient( Context ctx, int transparency, int givenColor ) {

        final int color1, color2, color3;
        // Forcing the top byte to 0xff makes the color opaque, so the drawable's alpha alone
        // decides how transparent it is.
        final int allColor = givenColor | 0xff000000;

        //All three gradient stops use the same opaque color:
        color1 = allColor;
        color2 = allColor;
        color3 = allColor;

        int[] colors = { color1, color2, color3 };
        int cornerRadii = CrnUtils.dp2px( ctx, 10f );

        GradientDrawable mainGradient = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, colors );
        mainGradient.setGradientCenter( 0.5f, 0.5f );
        mainGradient.setAlpha( transparency );
        // All four corners are rounded here, unlike the title bar.
        mainGradient.setCornerRadii( new float[] { cornerRadii, cornerRadii, cornerRadii, cornerRadii, cornerRadii, cornerRadii, cornerRadii, cornerRadii } );

        return mainGradient;
    }

    public static int getTextColor( Context ctx, int transparency ) {
        int color = ctx.getResources().getColor( R.color.text_color_6 );
        return mixColorWithTransparency( transparency, color );
    }

    public static int mixColorWithTransparency( int transparency, int color ) {
        CrnLog.trace( TAG, ".getTextColor() Value from file " + Integer.toHexString( color ) );
        CrnLog.trace( TAG, ".getTextColor() Value of transparency " + Integer.toHexString( transparency ) );
        // Replaces the color's alpha byte: transparency 128 shifts to 0x80000000, color 0xFF336699
        // masks to 0x00336699, and OR gives 0x80336699; values from 0 to 255 fill exactly the top
        // byte.
        transparency = transparency << 24;
        CrnLog.trace( TAG, ".getTextColor() Value of transparency 2 " + Integer.toHexString( transparency ) );
        transparency = color & 0x00FFFFFF | transparency;
        CrnLog.trace( TAG, ".getTextColor() Value of final color " + Integer.toHexString( transparency ) );
        return transparency;
    }

    public static int getTransparency( Map<String, String> settings ) {
        // The setting is treated as a percentage mapped onto 0 to 255 with integer division: 50
        // gives 50 * 255 / 100 = 127 and 100 gives 255.
        int transparency = Integer.parseInt( settings.get( Settings.COLOR_TRANSPARENCY ) );
        transparency = transparency % 256; //this limits transparency between 0 and 255
        transparency = transparency * 255 / 100;
        return transparency;
    }

    private int getPosition( Map<String, String> settings ) {
        // Index 1 centers the toast vertically, 2 puts it at the bottom, and any other value,
        // including 0, keeps it at the top.
        int positionIdx = Integer.parseInt( settings.get( Settings.POSITION ) );
        int position = Gravity.TOP;
        if ( positionIdx == 1 ) {
            position = Gravity.CENTER_VERTICAL;
        }
        if ( positionIdx == 2 ) {
            position = Gravity.BOTTOM;
        }
        return position;
    }
}
