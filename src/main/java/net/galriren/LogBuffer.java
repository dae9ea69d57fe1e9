package net.galriren;

import app.media.info.MediaTrack;

/**
 * Process-wide text log; appendText keeps it bounded so it can be attached to reports.
 */
public class LogBuffer {
    public static LogBuffer instance;
    public String buffer;
    public String entries;

    /**
     * Created on first call and then shared by every caller.
     */
    public static LogBuffer getInstance(){
        if(instance==null){
            instance = new LogBuffer();
        }
        return instance;
    }

    public void appendEntry(int type, MediaTrack data){
        if(data==null){
            entries+=type+"   "+data;
        }
    }

    /**
     * Past 3072 chars the older half is dropped before appending, e.g. 3100 chars keeps the last
     * 1550.
     */
    public void appendText(String text){
        if(buffer==null){
            buffer = text;
        }
        else if(buffer.length()<3 * 1024){
            buffer+=text;
        }
        else{
            // keep only the newer half once the buffer grows too large
            buffer = buffer.substring(buffer.length()/2);
            buffer+=text;
        }
    }
}
