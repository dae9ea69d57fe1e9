/*
 * Holds MP3 settings for two encoders, libmp3lame and libshine, told apart by codec_name. For
 * libmp3lame, a slider position from 0 to 9 is stored as quality 9 minus the position, and that
 * index picks a bitrate range. For libshine, a position from 0 to 3 is stored as is and picks a
 * fixed bitrate. The base constructor sets codec_name to "libmp3lame" and quality to 9 before the
 * arrays here are initialised, so this constructor runs formatValue again, which turns the 9 into
 * index 0.
 */
package app.audio.encoder;

import android.content.ContextWrapper;

import app.audio.convert.AudioFormat;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import jni.SystemInfo;

public class Mp3EncoderSettings extends EncoderSettings
{
  public static final int codecId = AudioFormat.MP3.hashCode();


  /**
   * On arm64-v8a this returns "libmp3lame" whatever choice is passed. On other ABIs, choice 0
   * gives libmp3lame and any other value gives libshine.
   */
  public static String selectEncoderName(int encoder)
  {
    String s = new SystemInfo().getAbi();

    boolean armv8;
    if( s.equals("arm64-v8a"))
    {
      armv8 = true;
    }
    else
    {
      armv8 = false;
    }

    String encoderName = "libmp3lame";
    if(!armv8)
    {
      if(encoder != 0)
      {
        encoderName = "libshine";
      }
    }

    return encoderName;
  }

  public static String[] getEncoderNames()
  {
    RingtoneApplication har = RingtoneApplication.instance;
    ContextWrapper ctx = har;

    // Takes the strings from the current activity's context when one is set, and from the
    // application otherwise.
    NeedPermissionActivity activity = har.activity;
    if(activity != null)
    {
      ctx = activity;
    }

    // Indexes 0 and 1 match the choices that selectEncoderName takes.
    String[] names = new String[2];
    names[0] = ctx.getString(R.string.libmp3lame);
    names[1] = ctx.getString(R.string.libshine);
    return names;

  }
  
  /**
   * The libshine bitrates, indexed by quality 0 to 3.
   */
  public final int[] bitrates = new int[]{
    128, 160, 256, 320
  };
  /**
   * The libmp3lame ranges, indexed by quality 0 to 9, from the highest range at 0 down to the
   * lowest at 9.
   */
  public final String[] bitrateRanges = new String[]{
    "220-260", "190-250", "170-210", "150-195", "140-185",
    "120-150", "100-130", "80-120", "70-105", "45-85"
  };

  public Mp3EncoderSettings()
  {
    super(codecId);
    // The default is a slider value; formatValue stores it as the lame range index.
    formatValue(getDefaultValue());
  }
    
  @Override 
  public String formatValue(int i)
  {
    boolean isShine;
    switch(codec_name.hashCode())
    {
      default:
      case -345526632:
        //libmp3lame 
        isShine = false;
        break;
      case 858625542:
        // libshine
        isShine = codec_name.equals("libshine");
    }

    // A position outside 0 to 3 for libshine, or outside 0 to 9 for libmp3lame, throws
    // ArrayIndexOutOfBoundsException. For example, libmp3lame position 7 stores 2 and returns
    // "170-210".
    if(isShine)
    {
      quality = i;
      return String.valueOf(bitrates[i]);
    }
    else
    {
      quality = 9 - i;
      return bitrateRanges[quality];
    }
  }

  @Override 
  public String getCodecName()
  {
    return "libmp3lame";
  }

  @Override 
  public int getMaxValue()
  {
    byte b;
    switch(codec_name.hashCode())
    {
      default:
      case -345526632:
        //libmp3lame 
        b = 0;
        break;
      case 858625542:
        // libshine
        b = 0;
        if(codec_name.equals("libshine"))
        {
          b = 1;
        }
    }
    int j;
      switch(b)
      {
        default:
        j = 9;
        break;
        case 1:
        j = 3;
        break;
      }
        return j;

  }

  @Override
  public int getMinValue ()
  {
    byte b;
    switch(codec_name.hashCode())
    {
      default:
      case -345526632:
        //libmp3lame 
        b = 0;
        break;
      case 858625542:
        // libshine
        b = 1;
    }
    int k;
      switch(b)
      {
        default:
        k = 0;
        break;
        case 1:
        k = 0;
        break;
      }
        return k;
  }

  @Override
  public int getValue()
  {
    byte b;
    int j;
    switch(codec_name.hashCode())
    {
      case -345526632:
        // libmp3lame
        b = -1;
        if(codec_name.equals("libmp3lame"))
        {
          b = 0;
        }
        break;
      case 858625542:
        // libshine
        b = -1;
        if(codec_name.equals("libshine"))
        {
          b = 1;
        }
        break;
      default:
        b = -1;
    }
    // For libmp3lame this returns the slider position again (9 minus the stored index). For
    // libshine it returns the bitrate itself, and for any other name it returns 0. Quality 2
    // therefore gives 7 for libmp3lame and 256 for libshine.
    switch(b)
    {
      case 0:
        j = 9 - quality;
        break;
      case 1:
        j = bitrates[quality];
        break;
      default:
        j = 0;
    }
        return j;
  }

  @Override 
  public int getLabelResId()
  {
    return R.string.quality;
  }

  @Override
  public String getExtension()
  {
    return AudioFormat.MP3.getExtension();

  }

  @Override 
  public int getDefaultValue()
  {
    byte b;
    switch(codec_name.hashCode())
    {
      default:
      case -345526632:
        // libmp3lame
        b = 0;
        break;
      case 858625542:
        // libshine
        b = 0;
        if(codec_name.equals("libshine"))
        {
          b = 1;
        }
    }
    
    int i;
    // libmp3lame defaults to its top position 9, which formatValue turns into index 0. libshine
    // defaults to position 2, which is bitrate 256.
    switch(b)
    {
      default:
      case 0:
        i = getMaxValue();
        break;
      case 1:
        i = 2;
        break;
    }
    return i;
  }






}
