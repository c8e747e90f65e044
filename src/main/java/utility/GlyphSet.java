/*
 * Draws a string from one strip image of glyphs for BitmapFont. Each character is looked up in
 * chars, and the matching sourceX and widths entries pick the region to draw before the pen moves
 * by that width plus spacing. The owner's mode picks upright or 270-degree rotated drawing, type
 * picks forward or reversed order and the axis the pen moves along, and measure supplies the text
 * length that alignment needs.
 */
package utility;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class GlyphSet
{
  Image image;

  /**
   * Parallel to chars: index k gives the left edge and width of chars[k] within image.
   */
  int[] sourceX;
  int[] widths;

  char[] chars;

  /**
   * Pixels added after each glyph; BitmapFont sets it to 1.
   */
  int spacing;

  /**
   * Scratch buffer for the reversed drawing orders. Each draw clears it first, so text from earlier
   * calls does not stay in it.
   */
  StringBuffer reversed;

  /**
   * Supplies mode and, in rotated mode, the height from which positions are measured.
   */
  private final BitmapFont owner;

  GlyphSet(BitmapFont owner)
  {
    this.owner = owner;
    reversed = new StringBuffer();
  }

  // alignmentH: 0 left, 1 center, 2 right; alignmentV: 10 top, 11 center, 12 bottom;
  // type 21..24 selects the glyph order and direction
  public void draw(String str, Graphics g, int _x, int _y, int width, int height, int alignmentH, int alignmentV, int type)
  {
    // If owner.mode is neither 21 nor 22, the switch draws nothing.
    int x = 0;
    int y = 0;
    reversed.setLength(0);
    switch(owner.mode)
    {
      case 21: // upright
        // Example: _x 10, width 200 and text measuring 50 centre at (210 - 50) / 2 = 80; right
        // alignment ignores _x.
        x = alignmentH == 0 ? _x
          : alignmentH == 1 ? ((_x + width)-measure(str))/2
            : width - measure(str);

        // Vertical alignment treats the image height as the line height.
        y = alignmentV == 10 ? _y
          : alignmentV == 11 ? ((_y+height) - image.getHeight())/2
            : height - image.getHeight();

        switch( type )
        {
          case 21:
            for( int i = 0; i < str.length(); ++i )
            {
              char ch = str.charAt(i);

              // A character with no entry in chars draws nothing and does not move the pen; with
              // duplicates the first entry wins.
              for( int k = 0; k < chars.length; ++k )
              {
                if( ch == chars[k] )
                {
                  // Anchor 20 is TOP | LEFT, so (x, y) is the glyph's top-left corner.
                  g.drawRegion(image, sourceX[k], 0, widths[k], image.getHeight(), Sprite.TRANS_NONE, x, y, 20);
                  
                  x += widths[k] + spacing;
                  break;
                }
              }
            }
            break;

          case 22:
            for( int i = 0; i < str.length(); ++i )
            {
              char ch = str.charAt(i);
              reversed.append(ch);
            }
            // reverse works in place and returns the same buffer, so the assignment keeps one
            // object.
            reversed = reversed.reverse();
            for( int i = 0; i < str.length(); ++i )
            {
              // Reads the str.length() chars of the reversed text, which is all the buffer holds.
              char ch = reversed.charAt(i);

              for( int k = 0; k < chars.length; ++k )
              {
                if( ch == chars[k] )
                {
                  g.drawRegion(image, sourceX[k], 0, widths[k], image.getHeight(), Sprite.TRANS_NONE, x, y, 20);

                  x += widths[k] + spacing;
                  break;
                }
              }
            }

            break;

          case 23:
            // Glyphs stay unrotated but stack upward: y starts at the bottom end, so _y 20 and
            // text measuring 60 give 80, and drops by each glyph's width.
            y = alignmentV == 12 ? height - image.getHeight()
              : alignmentV == 11 ? ((_y+height)+measure(str))/2
                : _y + measure(str);

            // The image height serves as the column width for horizontal alignment.
            x = alignmentH == 0   ? _x
              : alignmentH == 1 ? ((_x+width)-image.getHeight())/2
                : width - image.getHeight();

            for( int i = 0; i < str.length(); ++i )
            {
              char ch = str.charAt(i);
              reversed.append(ch);
            }
            reversed = reversed.reverse();
            for( int i = 0; i < str.length(); ++i )
            {
              char ch = reversed.charAt(i);

              for( int k = 0; k < chars.length; ++k )
              {
                if( ch == chars[k] )
                {
                  g.drawRegion(image, sourceX[k], 0, widths[k], image.getHeight(), Sprite.TRANS_NONE, x, y, 20);

                  y -= widths[k] + spacing;
                  break;
                }
              }
            }

            break;
            
          case 24:
            // Like case 23 but in forward order with anchor 36, BOTTOM | LEFT, so each glyph's
            // bottom edge sits at y.
            y = alignmentV == 12 ? height
              : alignmentV == 11 ? ((_y+height)+measure(str))/2
                : _y + measure(str);

            x = alignmentH == 0   ? _x
              : alignmentH == 1 ? ((_x+width)-image.getHeight())/2
                : width - image.getHeight();

            for( int i = 0; i < str.length(); ++i )
            {
              char ch = str.charAt(i);

              for( int k = 0; k < chars.length; ++k )
              {
                if( ch == chars[k] )
                {
                  g.drawRegion(image, sourceX[k], 0, widths[k], image.getHeight(), Sprite.TRANS_NONE, x, y, 36);

                  y -= widths[k] + spacing;
                  break;
                }
              }
            }

            break;
        }

        break;

      case 22: // rotated; x runs along the screen's height
        // drawRegion receives (y, x) here, so local x is the screen y and local y the screen x.
        // Left alignment with owner.height 320 and _x 10 starts at screen y 310 and moves up by
        // each glyph's width.
        x = alignmentH == 0 ? owner.height - _x
          : alignmentH == 1 ? owner.height - ((_x + width)/2) + (measure(str)/2)
            : owner.height - (width)+ (measure(str));

        y = alignmentV == 10 ? _y
          : alignmentV == 11 ? ((width+_x)/2) + (image.getHeight()/2)
            : width - image.getHeight();
        System.out.println("x=="+image.getHeight());
        switch( type )
        {
          case 21:
            for( int i = 0; i < str.length(); ++i )
            {
              char ch = str.charAt(i);

              for( int k = 0; k < chars.length; ++k )
              {
                if( ch == chars[k] )
                {
                  // TRANS_ROT270 turns the glyph a quarter turn; anchor 36 puts its bottom-left
                  // corner at that point.
                  g.drawRegion(image, sourceX[k], 0, widths[k], image.getHeight(), Sprite.TRANS_ROT270, y, x, 36);

                  x -= widths[k] + spacing;

                  break;
                }
              }
            }
            break;

          case 22:
            for( int i = 0; i < str.length(); ++i )
            {
              char ch = str.charAt(i);
              reversed.append(ch);
            }
            reversed = reversed.reverse();

            for( int i = 0; i < str.length(); ++i )
            {
              char ch = reversed.charAt(i);

              for( int k = 0; k < chars.length; ++k )
              {
                if( ch == chars[k] )
                {
                  g.drawRegion(image, sourceX[k], 0, widths[k], image.getHeight(), Sprite.TRANS_ROT270, y, x, 36);

                  x -= widths[k] + spacing;

                  break;
                }
              }
            }

            break;
          case 23:
            // Here the pen moves along screen x instead, rising by each glyph's width from the
            // aligned start, in forward order with anchor 20.
            y = alignmentV == 10  ? _y
              : alignmentV == 11 ? ((height+_y)-measure(str))/2
                : height - measure(str);

            x = alignmentH == 2   ? owner.height - width + image.getHeight()/2
              : alignmentH == 1 ? owner.height - (width+_x+image.getHeight())/2
                : owner.height-_x - image.getHeight();

            for( int i = 0; i < str.length(); ++i )
            {
              char ch = str.charAt(i);

              for( int k = 0; k < chars.length; ++k )
              {
                if( ch == chars[k] )
                {
                  g.drawRegion(image, sourceX[k], 0, widths[k], image.getHeight(), Sprite.TRANS_ROT270, y, x, 20);

                  y += widths[k] + spacing;
                  break;
                }
              }
            }
            break;
          case 24:
            // This case takes its screen-x start from _x and width and its screen-y start from _y
            // and height, then draws the reversed text left to right.
            y = alignmentV == 10  ? _x
              : alignmentV == 11 ? ((width+_x)/2) - measure(str)/2
                : width - (measure(str));

            x = alignmentH == 2   ? owner.height - height
              : alignmentH == 1 ? owner.height - (height+_y+image.getHeight())/2
                : owner.height-_y;

            for( int i = 0; i < str.length(); ++i )
            {
              char ch = str.charAt(i);
              reversed.append(ch);
            }
            reversed = reversed.reverse();

            for( int i = 0; i < str.length(); ++i )
            {
              char ch = reversed.charAt(i);

              for( int k = 0; k < chars.length; ++k )
              {
                if( ch == chars[k] )
                {
                  g.drawRegion(image, sourceX[k], 0, widths[k], image.getHeight(), Sprite.TRANS_ROT270, y, x, 20);

                  y += widths[k] + spacing;
                  break;
                }
              }
            }
            break;
        }
    }
  }

  /**
   * Sums width plus spacing over matched characters and drops the last gap: widths 5 and 7 with
   * spacing 1 give 13; an empty string gives -1.
   */
  private int measure(String str)
  {
    int width = 0;

    for( int i = 0; i < str.length(); ++i )
    {
      char ch = str.charAt(i);

      for( int k = 0; k < chars.length; ++k )
      {
        if( ch == chars[k] )
        {
          width += (widths[k] + spacing);
          break;
        }
      }
    }

    return width - spacing;
  }
}
