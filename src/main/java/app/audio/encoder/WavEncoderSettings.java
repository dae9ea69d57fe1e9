/*
 * Gives the WAV settings. It has no codec name, so the base stores null in codec_name. The
 * compression level runs from 0 to 8 and starts at 1, and the extension is the one AudioFormat.WAV
 * reports. formatValue keeps the value unchanged as quality and returns it as text.
 */
package app.audio.encoder;

import com.mp3.music.player.invenio.reborn.R;

import app.audio.convert.AudioFormat;

public class WavEncoderSettings extends EncoderSettings
{
  public static final int codecId = AudioFormat.WAV.hashCode();

  public WavEncoderSettings()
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
    return 8;
  }

  @Override 
  public int getMinValue()
  {
    return 0;
  }

  @Override 
  public int getDefaultValue()
  {
    return 1;
  }

  @Override
  public String getExtension()
  {
    return AudioFormat.WAV.getExtension();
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
