/*
 * Draws strings with bitmap glyph sets: addGlyphSet registers a strip image with per-character
 * offsets and widths and returns its index, setGlyphSet picks the current one, and the draw
 * methods pass the font's width, height and mode to that set's GlyphSet.draw for layout.
 */
package utility;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
  int width;
  int height;
  int mode;

  private void setLayout(int width, int height, int mode)
  {
    this.width  = width;
    this.height = height;
    this.mode   = mode;
  }

  Vector glyphSets;

  private int currentGlyphSet;

  public BitmapFont(int width, int height, int mode)
  {
    glyphSets = new Vector();

    setLayout(width, height, mode);
  }

  public final int addGlyphSet(String file, int[] sourceX, int[] widths, char[] chars)
  {
    GlyphSet glyphSet = new GlyphSet(this);

    try
    {
      // On a load failure the set is still added, with image left null.
      glyphSet.image = Image.createImage(file);
    }
    catch( IOException ex )
    {
      ex.printStackTrace();
    }

    glyphSet.sourceX = sourceX;
    glyphSet.widths  = widths;
    glyphSet.chars   = chars;
    glyphSet.spacing = 1;

    glyphSets.addElement(glyphSet);

    return glyphSets.size() - 1;
  }

  private void drawGlyphs(String str, Graphics g, int glyphSet, int x, int y, int width, int height, int alignmentH, int alignmentV, int type)
  {
    // The given index also becomes the current set for later calls.
    currentGlyphSet = glyphSet;

    GlyphSet gs = (GlyphSet)glyphSets.elementAt(glyphSet);

    gs.draw(str, g, x, y, width, height, alignmentH, alignmentV, type);
  }

  // Left / top aligned, drawn straight
  public final void drawAt(String str, Graphics g, int x, int y)
  {
    drawGlyphs(str, g, currentGlyphSet, x, y, width, height, 0, 10, 21);
  }

  // Horizontally centered / top aligned, drawn straight
  public final void drawCentered(String str, Graphics g, int y)
  {
    // Centres over the full layout width: width 240 and text measuring 100 put it at x 70 in
    // upright mode.
    drawGlyphs(str, g, currentGlyphSet, 0, y, width, height, 1, 10, 21);
  }

  public final void setGlyphSet(int i)
  {
    currentGlyphSet = i;
  }
}
