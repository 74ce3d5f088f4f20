/*
 * Draws text from a bitmap font image, using per-glyph widths from a 128-byte .chw resource
 * indexed by character code minus 32. The two-argument constructor fills sheet for drawAligned,
 * while the no-argument constructor followed by loadMenuFont also fills pages for drawText and
 * drawTextClipped. Both routes go through loadGlyphs to find each glyph's place in the image.
 * splitLines and findBreak wrap text to the screen width less a padding, with a backslash forcing
 * a break, and drawParagraph and measureHeight use that wrapping to draw or size a block.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{

  //images of the menu font, the second one is used for highlighted text
  private Image[] pages;
  //height of image
  protected int lineHeight;

  /**
   * Width measured by the most recent draw call; drawAligned returns it.
   */
  private int textWidth = MainCanvas.screenWidth;

  //vertical distance between lines
  public int lineAdvance;
  //this is the self calculated height of image/font(all characters of uniform height)
  public int glyphHeight;
  //position of every glyph inside the font image
  private int[] glyphX;
  private int[] glyphY;
  //advance used for characters whose width is zero
  public int spaceWidth;
  //1 byte for every glyph, the character is drawn as a space if its value is zero
  private byte[] glyphWidths;
  /**
   * Image that drawAligned reads glyphs from, set by loadGlyphs.
   */
  private Image sheet;
  public int letterSpacing;

  public BitmapFont()
  {
  }

  /**
   * Each wrapped line goes lineAdvance pixels below the previous one, and the returned block
   * height equals measureHeight for the same text and padding.
   */
  public final int drawParagraph(String str, Graphics g, int xPos, int yPos, int padding)
  {
    String[] lines = splitLines(str, padding);
    for(int i = 0; i < lines.length; i++)
    {
      drawAligned(g, lines[i], xPos, lineAdvance * i + yPos, Graphics.TOP | Graphics.HCENTER);
    }
    return lines.length * lineAdvance;
  }


  public final String[] splitLines(String str, int padding)
  {
    int i = 0;
    Vector v = new Vector();
    while(i < str.length())
    {
      int j = i;
      // Skips leading spaces, and when a space is followed by a backslash the extra increment plus
      // the loop's own step passes the backslash too, so no empty line results.
      for(; j < str.length() && str.charAt(j) == ' '; j++)
      {
        if(j + 1 < str.length() && str.charAt(j + 1) == '\\')
        {
          j++;
        }
      }
      // Only spaces remained, so no further line is produced.
      if(j == str.length())
      {
        break;
      }

      i = findBreak(str, j, padding);
      v.addElement(str.substring(j, i));
      // A line ended by a backslash drops the backslash, so "AB\CD" gives "AB" then "CD".
      if(i < str.length() && str.charAt(i) == '\\')
      {
        i++;
      }
    }
    String lines[] = new String[v.size()];
    for(int x = 0; x < lines.length; x++)
    {
      lines[x] = (String)v.elementAt(x);
    }
    return lines;
  }

  public final int measureWidth(String text)
  {
    int width = 0;
    for(int pos = 0; pos < text.length(); pos++)
    {
      int w;
      // The table has 128 entries, so only character codes 32 to 159 fit; any other code throws.
      if((w = glyphWidths[(text.charAt(pos)) - 32]) == 0)
      {
        width += spaceWidth;
      }
      else
      {
        width += w + letterSpacing;
      }
    }
    // Drops the spacing after the last glyph: widths 5 and 6 with spacing 1 give 5+1+6+1-1 = 12,
    // and an empty string gives minus letterSpacing.
    return width - letterSpacing;
  }

  /**
   * Runs the same loop as splitLines but returns only the line count times lineAdvance.
   */
  public final int measureHeight(String str, int padding)
  {
    int i = 0;
    Vector v = new Vector();
    while(i < str.length())
    {
      int j = i;
      for(; j < str.length() && str.charAt(j) == ' '; j++)
      {
        if(j + 1 < str.length() && str.charAt(j + 1) == '\\')
        {
          j++;
        }
      }
      if(j == str.length())
      {
        break;
      }

      i = findBreak(str, j, padding);
      v.addElement(str.substring(j, i));
      if(i < str.length() && str.charAt(i) == '\\')
      {
        i++;
      }
    }
    String lines[] = new String[v.size()];
    for(int x = 0; x < lines.length; x++)
    {
      lines[x] = (String)v.elementAt(x);
    }
    return lines.length * lineAdvance;
  }


  //returns the end of the line starting at offset; a backslash forces a line break
  private int findBreak(String str, int offset, int padding)
  {
    int breakPos = offset;
    int backslashPos = str.indexOf('\\', offset);
    int spacePos = str.indexOf(' ', offset);

    // A backslash before the next space ends the line there, even if the text up to it is wider
    // than the limit.
    if(backslashPos != -1 && (backslashPos < spacePos || spacePos == -1))
    {
      breakPos = backslashPos;
    }
    else if(spacePos != -1)
    {
      // Extends the line space by space while the text before the candidate stays narrower than
      // screen width minus padding, recording each fitting position as the break.
      while(measureWidth(str.substring(offset, spacePos)) < (MainCanvas.screenWidth - padding))
      {
        breakPos = spacePos;
        if(spacePos == backslashPos || spacePos == str.length())
        {
          break;
        }
        spacePos = str.indexOf(' ', spacePos + 1);
        // The next candidate is the next space, the backslash if it comes first, or the string end
        // when no space is left.
        if(backslashPos != -1 && (backslashPos < spacePos || spacePos == -1))
        {
          spacePos = backslashPos;
        }
        else if(spacePos == -1)
        {
          spacePos = str.length();
        }
      }
      // Even the first word is too wide, so the line is cut at the first space and overflows
      // instead of being empty.
      if(breakPos == offset)
      {
        breakPos = spacePos;
      }
    }
    else
    {
      // No space or backslash remains, so the rest of the string is one line.
      breakPos = str.length();
    }
    return breakPos;
  }

  public BitmapFont(String imageName, String filename)
  {
    byte[] widthData = new byte[128];
    try
    {
      // read may fill fewer than 128 bytes; unfilled entries stay zero and are drawn as spaces.
      InputStream widths = getClass().getResourceAsStream(new StringBuffer().append("/").append(filename).append(".chw").toString());
      widths.read(widthData);
      widths.close();
      loadGlyphs(Image.createImage(new StringBuffer().append("/").append(imageName).append(".png").toString()), widthData);
      // These overwrite the spaceWidth set by loadGlyphs; on an exception, fields not yet set keep
      // their defaults.
      lineAdvance = glyphHeight + 4;
      spaceWidth = 3;
      letterSpacing = 1;
    }
    catch(Exception e)
    {

    }
  }

  public final void loadMenuFont()
  {
    byte[] widthData = new byte[128];
    try
    {
      InputStream widths = getClass().getResourceAsStream("/menuFont.chw");
      widths.read(widthData);
      widths.close();
      // Page 0 holds normal text and page 1 highlighted text; glyph offsets come from page 0 only,
      // so both pages need the same layout.
      pages = new Image[2];
      for(int i = 0; i < 2; ++i)
        pages[i] = Image.createImage(new StringBuffer().append("/menuFont").append(i).append(".png").toString());
      loadGlyphs(pages[0], widthData);
      lineHeight = pages[0].getHeight();
      lineAdvance = glyphHeight + 4;
      spaceWidth = 3;
      letterSpacing = 1;
    }
    catch(Exception e)
    {

    }
  }



  /**
   * Draws from pages, so loadMenuFont must have run first; highlighted selects page 1.
   */
  public final void drawText(Graphics g, boolean highlighted, String text, int x, int y)
  {
    try
    {
      int length = text.length();
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      textWidth = measureWidth(text);
      {
        for(int i = 0; i < length; i++)
        {
          int chrCode = text.charAt(i) - 32;
          int w;
          if((w = glyphWidths[chrCode]) == 0)
          {
            x += spaceWidth;
          }
          else
          {
            // Clips to one glyph cell, then shifts the whole image so that glyph's origin lands at
            // x, one pixel below y.
            g.setClip(x, y, w, glyphHeight + 1);
            int imageKey = 0;

            if(highlighted)
            {
              imageKey = 1;
            }
            g.drawImage(pages[imageKey], x - glyphX[chrCode], y - glyphY[chrCode] + 1, Graphics.TOP | Graphics.LEFT);
            x += w + letterSpacing;
          }
        }
      }
      g.setClip(clipX, clipY, clipW, clipH);
    }
    catch(Exception e)
    {
      return;
    }
  }


  protected final void drawTextClipped(Graphics g, boolean highlighted, String text, int x, int y, int clipTop)
  {
    try
    {
      int length = text.length();
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      int imageYPos = y;
      // The clip top is held within clipTop to clipTop + 2*lineHeight + 6; with clipTop 50 and
      // lineHeight 10, a y of 45 clips from 50 and hides the glyph's top five rows.
      int maxClipY = lineHeight * 2 + 6;
      maxClipY += clipTop;
      textWidth = measureWidth(text);
      for(int i = 0; i < length; i++)
      {
        int chrCode = text.charAt(i) - 32;
        int w;
        if((w = glyphWidths[chrCode]) == 0)
        {
          x += spaceWidth;
        }
        else
        {
          int glyphClipH = lineHeight;
          if(imageYPos < clipTop)
            imageYPos = clipTop;
          else if(imageYPos > maxClipY)
            imageYPos = maxClipY;

          g.setClip(x, imageYPos, w, glyphClipH);
          int imageKey = 0;

          if(highlighted)
          {
            imageKey = 1;
          }

          // The image is placed at y with no glyphY offset, so glyphs are taken from its top row.
          g.drawImage(pages[imageKey], x - glyphX[chrCode], y, Graphics.TOP | Graphics.LEFT);
          x += w + letterSpacing;
        }
      }
      g.setClip(clipX, clipY, clipW, clipH);
    }
    catch(Exception e)
    {
      return;
    }
  }

  private void loadGlyphs(Image font, byte[] widths)
  {
    sheet = font;
    glyphWidths = widths;
    int count = widths.length;
    glyphX = new int[count];
    glyphY = new int[count];

    int row = 0;
    int col = 0;

    int w = sheet.getWidth();

    for(int i = 0; i < count; ++i)
    {
      // Glyphs are packed left to right in table order, and a new row starts when the next glyph
      // would pass the image's right edge.
      if(col + glyphWidths[i] > w)
      {
        col = 0;
        ++row;
      }

      glyphX[i] = col;
      glyphY[i] = row;
      col += glyphWidths[i];
    }

    // glyphHeight is the whole image height, so row n is offset by n times that height.
    glyphHeight = font.getHeight();

    for(int i = 0; i < count; ++i)
      glyphY[i] *= glyphHeight;

    // Advance for zero-width codes, taken from table index 79 (character code 111).
    spaceWidth = glyphWidths[79];
  }

  public final int drawAligned(Graphics g, String text, int x, int y, int alignment)
  {
    try
    {

      int length = text.length();
      int chrCode, w;
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      int i = 0;
      int width = textWidth = measureWidth(text);
      // Bit 2 moves x left by half the width and bit 4 by width minus one, and bits 0x20 and 0x40
      // shift y up by half or by glyphHeight minus one; a width of 21 with bit 2 moves x left by
      // 10.
      if((alignment & 2) != 0)
      {
        x -= width >> 1;
      }
      else if((alignment & 4) != 0)
      {
        x -=  (width - 1);
      }

      if((alignment & 0x20) != 0)
      {
        y -= glyphHeight >> 1;
      }
      else if((alignment & 0x40) != 0)
      {
        y -= (glyphHeight - 1);
      }

      for(i = 0; i < length; i++)
      {
        //characters with descenders are drawn one pixel lower
        int descenderOffset = 0;
        chrCode = text.charAt(i) - 32;

        if(text.charAt(i)=='g' || text.charAt(i)=='j' || text.charAt(i)=='p' || text.charAt(i)=='q' || text.charAt(i)=='y')
        {
          descenderOffset = 1;
        }
        if((w = glyphWidths[chrCode]) == 0)
        {
          x += spaceWidth;
        }
        else
        {
          g.setClip(x, y + descenderOffset, w, glyphHeight + 1);
          // Same cell placement as drawText but read from sheet, with descenders moved down
          // together with their clip.
          g.drawImage(sheet, (x) - ((glyphX[chrCode])), (y) - ((glyphY[chrCode])) + 1 + descenderOffset, Graphics.TOP | Graphics.LEFT);
          x += w + letterSpacing;
        }
      }

      g.setClip(clipX, clipY, clipW, clipH);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    // Returns the measured width, or the previous textWidth if measuring threw.
    return textWidth;
  }
}
