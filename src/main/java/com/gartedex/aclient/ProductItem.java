/*
 * A list row showing a product's name, price, sum and count. loadFromCursor fills the fields from
 * a query row. bindHolder writes them into a SupplyEditHolder and keeps that holder so release can
 * refresh the adapter. Text size follows prefTextSize, and numbers follow the decimal-count and
 * currency preferences.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class ProductItem
    implements ListItem
{
    Activity activity;
    int color;
    /**
     * -1 marks a count that was NULL in the cursor; initialCount keeps the value as loaded.
     */
    public float count;
    public float initialCount;
    public String name;
    public float price;
    public String productId;
    public int productType;
    public float reqSum;
    SupplyEditHolder holder;

    public ProductItem( Activity activity1 )
    {
        activity = activity1;
    }

    @Override
    public ListItemHolder createHolder( BaseAdapter baseadapter )
    {
        return new SupplyEditHolder( baseadapter );
    }

    /**
     * Every item reports id 0.
     */
    @Override
    public long getId()
    {
        return 0L;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.supply_edit;
    }

    @Override
    public int getViewType()
    {
        return 32;
    }

    @Override
    public boolean isSelectable()
    {
        return true;
    }

    /**
     * holder is assigned only in bindHolder, so release must follow at least one bind.
     */
    @Override
    public void release()
    {
        holder.adapter.notifyDataSetChanged();
    }

    @Override
    public void fillValues( ContentValues contentvalues )
    {
    }

    public void loadFromCursor( Cursor cursor )
    {
        productId = cursor.getString( cursor.getColumnIndex( "id_product" ) );
        name = cursor.getString( cursor.getColumnIndex( "name" ) );
        productType = cursor.getInt( cursor.getColumnIndex( "product_type" ) );
        color = cursor.getInt( cursor.getColumnIndex( "color" ) );
        // A NULL count becomes the -1 marker that bindHolder checks, while a NULL price or req_sum
        // becomes 0.
        int i = cursor.getColumnIndex( "count" );
        float f;
        if( cursor.isNull( i ) )
        {
            f = -1F;
        } else
        {
            f = cursor.getFloat( i );
        }
        count = f;
        initialCount = count;
        i = cursor.getColumnIndex( "price" );
        if( cursor.isNull( i ) )
        {
            f = 0.0F;
        } else
        {
            f = cursor.getFloat( i );
        }
        price = f;
        i = cursor.getColumnIndex( "req_sum" );
        if( cursor.isNull( i ) )
        {
            f = 0.0F;
        } else
        {
            f = cursor.getFloat( i );
        }
        reqSum = f;
    }

    @Override
    public void bindHolder( ListItemHolder listitemholder )
    {
        holder = (SupplyEditHolder)listitemholder;
        // textLarge keeps the layout's own text appearance, textMedium switches to Medium, and any
        // other value switches to Small.
        String s = AppPreferences.from( activity ).getString( "prefTextSize", "textLarge" );
        if( !s.equals( "textLarge" ) )
        {
            if( s.equals( "textMedium" ) )
            {
                holder.productName.setTextAppearance( activity, android.R.style.TextAppearance_Medium );
            } else
            {
                holder.productName.setTextAppearance( activity, android.R.style.TextAppearance_Small );
            }
        }
        // Only product_type 1 shows the icon.
        if( productType == 1 )
        {
            holder.icon.setVisibility( View.VISIBLE );
        } else
        {
            holder.icon.setVisibility( View.GONE );
        }
        holder.productName.setText( name );
        if( color != 0 )
        {
            int i;
            // non-negative colors have no alpha set, so make them opaque
            if( color >= 0 )
            {
                // XOR with 0xff000000 fills in an alpha byte of 0, so 0x00ff0000 becomes
                // 0xffff0000, opaque red.
                i = 0xff000000 ^ color;
            } else
            {
                i = color;
            }
            holder.productName.setTextColor( i );
        } else
        {
            // A stored color of 0 gives opaque black text.
            holder.productName.setTextColor( 0xff000000 );
        }
        AppPreferences appreferences = AppPreferences.from( activity );
        // s1 is a numeric format pattern and s2 the short currency name. Price and sum use the
        // pattern plus the currency, and the count uses the pattern alone.
        String s1 = appreferences.getFormatPattern( "prefDecimalCount", 2 );
        String s2 = appreferences.getCurrencyShort();
        holder.priceView.setText( String.format( Locale.US, s1 + " " + s2, new Object[] {
            Float.valueOf( price )
        } ) );
        holder.sumView.setText( String.format( Locale.US, s1 + " " + s2, new Object[] {
            Float.valueOf( reqSum )
        } ) );
        // The -1 marker gets a transparent background and a fixed label. A set count gets
        // DocumentLabels.highlightColor, and negative counts other than -1 display as 0.
        if( count == -1F )
        {
            holder.view.setBackgroundColor( 0 );
            holder.countView.setText( "\u041d\u0435 \u0437\u0430\u0434\u0430\u043d\u043e" );
            return;
        } else
        {
            holder.view.setBackgroundColor( DocumentLabels.highlightColor );
            holder.countView.setText( String.format( Locale.US, s1, new Object[] {
                Double.valueOf( count > 0.0F ? (double)count : 0.0D )
            } ) );
            return;
        }
    }
}
