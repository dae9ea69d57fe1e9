/*
 * Gives the FLAC settings: codec name "flac", a compression level from 0 to 12 with default 5, and
 * the extension that AudioFormat.FLAC reports. formatValue stores the level unchanged as quality
 * and returns it as text, so 8 stays 8.
 */
package app.audio.encoder;

import com.mp3.music.player.invenio.reborn.R;

import app.audio.convert.AudioFormat;

public class FlacEncoderSettings extends EncoderSettings
{
  public static final int codecId = AudioFormat.FLAC.hashCode();

  public FlacEncoderSettings()
  {
    super(codecId);
  }

  @Override 
  public String getCodecName()
  {
    return "flac";
  }

  @Override 
  public int getMaxValue()
  {
    return 12;
  }

  @Override 
  public int getMinValue()
  {
    return 0;
  }

  @Override 
  public int getDefaultValue()
  {
    return 5;
  }

  @Override 
  public String getExtension()
  {
    return AudioFormat.FLAC.getExtension();
  }

  @Override 
  public String formatValue(int value)
  {
    String s = String.valueOf(value);
    quality = value;
    return s;
  }

  @Override
  public int getLabelResId()
  {
    return R.string.compression_level;
  }








}
