/*
 * Gives the WMA settings. It has no codec name, quality runs from 24 to 576 and starts at 180, and
 * the extension is the one AudioFormat.WMA reports.
 */
package app.audio.encoder;

import com.mp3.music.player.invenio.reborn.R;

import app.audio.convert.AudioFormat;

public class WmaEncoderSettings extends EncoderSettings
{
  public static final int codecId = AudioFormat.WMA.hashCode();

  public WmaEncoderSettings()
  {
    super(codecId);
  }

  @Override 
  public String getCodecName()
  {
    return null;
  }

  @Override 
  public int getMaxValue()
  {
    return 576;
  }

  @Override 
  public int getMinValue()
  {
    return 24;
  }

  @Override 
  public int getDefaultValue()
  {
    return 180;
  }

  @Override 
  public String getExtension()
  {
    return AudioFormat.WMA.getExtension();
  }

  @Override 
  public String formatValue(int value)
  {
    // The value is an offset from 24, so 156 stores and returns 180.
    quality = 24 + value;

    return String.valueOf(quality);
  }

  @Override
  public int getLabelResId()
  {
    return R.string.quality;
  }








}
