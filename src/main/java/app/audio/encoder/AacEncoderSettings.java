/*
 * Describes AAC output in an m4a file for the shared encoder settings. Quality runs from 45 to 320
 * and starts at 256.
 */
package app.audio.encoder;

import com.mp3.music.player.invenio.reborn.R;

import app.audio.convert.AudioFormat;

public class AacEncoderSettings extends EncoderSettings
{
  public static final int codecId = AudioFormat.AAC.hashCode();

  public AacEncoderSettings()
  {
    super(codecId);
  }

  @Override 
  public String getCodecName()
  {
    return "aac";
  }

  @Override 
  public int getMaxValue()
  {
    return 320;
  }

  @Override 
  public int getMinValue()
  {
    return 45;
  }

  @Override 
  public int getDefaultValue()
  {
    return 256;
  }

  @Override 
  public String getExtension()
  {
    return "m4a";
  }

  @Override 
  public String formatValue(int value)
  {
    // The value is taken as an offset from 45, so 211 stores and returns 256.
    quality = 45 + value;
    return String.valueOf(quality);
  }

  @Override
  public int getLabelResId()
  {
    return R.string.quality;
  }



}
