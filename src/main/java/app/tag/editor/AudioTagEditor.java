/*
 * Reads and writes an audio file's metadata through jaudiotagger. findTrackId or findAlbumId loads
 * the file's tag into the shared tag field, and the read and get methods then return single fields
 * from it, so one of the two loaders must run before any getter. writeTags copies the file into
 * the app's private data directory, edits and commits the tag on that copy, then copyFile writes
 * the copy back over the original, either directly or through a document provider. Every step
 * appends short markers to the shared log builder, which writeTags sends to RemoteReporter when
 * the save does not fully succeed. Results use 1 for an unwritable location without a custom root,
 * 2 for failure and 3 for success.
 */
package app.tag.editor;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mp3.music.player.invenio.RingtoneApplication;

import app.image.ImageCache;
import app.media.ui.AppConstants;
import app.media.ui.MediaFileUtils;
import net.galriren.RemoteReporter;
import app.settings.AppSettings;
import app.tagedit.cover.TagWriter;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.images.AndroidArtwork;

public class AudioTagEditor extends TagWriter  {

    /**
     * Shared between loading, the getters and writeTags; it stays null until findTrackId,
     * findAlbumId or writeTags assigns it.
     */
    public Tag tag;

    @Override
    public String readTitle() throws Exception {
        return tag.getFirst(FieldKey.ALBUM);
    }

    @Override
    public int findTrackId(String path) {

        // The log is reset only here and in findAlbumId; writeTags keeps appending, so its report
        // also carries the markers from the preceding load.
        log = new StringBuilder();
        log.append("ssp: 1 ").append("p: ").append(path).append(" ");

        File f = new File(path);

        AudioFile f2 = null;

        try {
            f2 = AudioFileIO.read(f);
            tag = f2.getTag();

            // A file that reads fine but has no tag gets an empty ID3v2.4 tag, so later getters
            // have an object to query.
            if (tag == null) {
                tag = new ID3v24Tag();
            }
            log.append("2 ");
        } catch (CannotReadException | IOException | ReadOnlyFileException | TagException | InvalidAudioFrameException e) {
            e.printStackTrace();

            // Even on a read failure the field gets an empty tag, so the caller sees the code 2
            // rather than a null tag in the getters.
            tag = new ID3v24Tag();

            log.append("3 err: ").append(e.getMessage()).append(" ");
            return 2;
        }


        String b = tag.getFirst(FieldKey.LYRICS);


        log.append("4; ");
        return 3;

    }

    @Override
    public int findAlbumId(String path) {

        log = new StringBuilder();
        log.append("sspignre: 1 ");

        String okpath;
        // A path that starts with the configured file-URI prefix has the prefix cut off so File
        // receives a plain filesystem path. Other paths pass through unchanged.
        if (path.startsWith(AppConstants.getInstance().fileUriPrefix))
            okpath = path.substring(AppConstants.getInstance().fileUriPrefix.length());
        else
            okpath = path;

        File f = new File(okpath);

        AudioFile f2;

        try {
            f2 = AudioFileIO.read(f);
            tag = f2.getTag();

            if (tag == null) {
                tag = new ID3v24Tag();
            }
            log.append("2 ");
        } catch (CannotReadException | IOException | ReadOnlyFileException | TagException | InvalidAudioFrameException e) {
            e.printStackTrace();
            log.append("3 err:").append(e.getMessage());
            tag = new ID3v24Tag();
            return 2;
        }


        log.append("4; ");
        return 3;
    }

    @Override
    public String readGenre() throws Exception {
        return tag.getFirst(FieldKey.COMPOSER);
    }

    @Override
    public String readYear() throws Exception {
        return tag.getFirst(FieldKey.GENRE);

    }

    @Override
    public String readTrackNumber() throws Exception {
        return tag.getFirst(FieldKey.LYRICS);
    }

    @Override
    public String readComment() throws Exception {
        return tag.getFirst(FieldKey.TITLE);
    }

    @Override
    public String readLyrics() throws Exception {
        return tag.getFirst(FieldKey.LYRICS);
    }

    @Override
    public String getAlbum() throws Exception {
        return tag.getFirst(FieldKey.ALBUM);
    }

    @Override
    public String getArtist() throws Exception {
        return tag.getFirst(FieldKey.ARTIST);
    }

    @Override
    public Bitmap readCover(String path) throws Exception {

        Bitmap bitmap = null;
        try {

            AndroidArtwork artwork = (AndroidArtwork) tag.getFirstArtwork();

            if (artwork != null) {
                byte[] artworkBinaryData = artwork.getBinaryData();

                BitmapFactory.Options bfo = new BitmapFactory.Options();
                // Decoding uses the same bitmap config as ImageCache.
                bfo.inPreferredConfig = ImageCache.defaultConfig;
                bitmap = BitmapFactory.decodeByteArray(artworkBinaryData, 0, artworkBinaryData.length, bfo);
            }

        } catch (OutOfMemoryError out) {
            out.printStackTrace();
            System.gc();
        }
        return bitmap;
    }


    /**
     * Used by writeTags so that null or empty arguments leave the existing tag field untouched; an
     * argument can never clear a field.
     */
    public final boolean isNotEmpty(String var) {
        return var != null && !var.isEmpty();
    }

    @Override
    public int writeTags(String path, String album, String artist, String albumArtist, String title, String composer, String genre, String comment, Bitmap cover) {


        log.append("snttmd: 1 ").append("p: ").append(path).append(" ");


        boolean pathiswr = MediaFileUtils.canWriteDirectory(path);

        log.append("pathiswr: ").append(pathiswr).append(" ");

        int saveres;

        log.append("savetags: 1 ");
        // Result 1 only when the target directory is not directly writable and the "TAGEDITOR_26"
        // settings have no custom root. With a custom root the work goes on, and copyFile later
        // falls back to a document lookup.
        if (!pathiswr && !AppSettings.getInstance("TAGEDITOR_26").hasCustomRoot()) {

            log.append("2 ");
            saveres = 1;

        } else {

            log.append("3; ");

            // tag changes are written to a temporary copy first, which is copied over the original on success

            log.append("copyfileres: 1 ");

            String pathOfTmp = null;
            try (InputStream in = new FileInputStream(new File(path))) {
                // The file length is needed for the free-space check before copying.
                long filelen = new File(path).length();

                PackageManager packageManager = RingtoneApplication.instance.getPackageManager();
                String pName = RingtoneApplication.instance.getPackageName();
                String localdata;
                try {
                    // The temporary copy lives in the app's private data directory. If that
                    // directory cannot be resolved, pathOfTmp stays null and the result is 2.
                    localdata = packageManager.getPackageInfo(pName, 0).applicationInfo.dataDir;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    localdata = null;
                }

                if (localdata != null) {
                    log.append("2 ");
                    // Free space must exceed the file size by at least a tenth of it. For a 10 MB
                    // file, 12 MB free passes (2 ≥ 1), but 10.5 MB free fails (0.5 < 1), which
                    // gives result 2.
                    long freespace = new File(localdata).getFreeSpace();

                    // keep a reserve of a tenth of the file size
                    if ((freespace - filelen) >= 0.1 * (double) filelen) {

                        log.append("3 ");
                        long tm = System.currentTimeMillis();
                        String[] srcsplit = path.split("\\.");

                        // The original extension is kept, e.g. "song.mp3" gives a
                        // "tempfileNNN.mp3" name, because AudioFileIO chooses its reader from the
                        // file extension.
                        String newpath = localdata + "/tempfile" + tm + "." + srcsplit[srcsplit.length - 1];

                        log.append("path ").append(newpath).append(" ");

                        try (OutputStream out = new FileOutputStream(newpath)) {
                            int len;
                            byte[] buf = new byte[1024];

                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            in.close();

                            out.flush();
                        }

                        log.append("4 ;");
                        // pathOfTmp is set only after the full copy has finished, so an exception
                        // partway through leaves it null and the save reports 2.
                        pathOfTmp = newpath;
                    }
                }

            } catch (Exception e) {
                log.append("4.1 err:").append(e.getMessage()).append("; ");
                e.printStackTrace();
            }

            log.append("cst: 1 ").append(pathOfTmp).append(" ");

            if (pathOfTmp == null) {
                log.append("2 ");
                saveres = 2;
            } else {

                int res;

                try {

                    log.append("savetotemp: 1 ");

                    // The tag is read from the temporary copy, so the original file stays
                    // unchanged until copyFile runs.
                    AudioFile f2 = AudioFileIO.read(new File(pathOfTmp));
                    tag = f2.getTag();
                    if (tag == null) {
                        tag = new ID3v24Tag();
                    }

                    if (isNotEmpty(album)) {
                        tag.setField(FieldKey.ALBUM, album);
                    }


                    if (isNotEmpty(artist)) {
                        tag.setField(FieldKey.ARTIST, artist);
                    }

                    if (isNotEmpty(albumArtist)) {
                        tag.setField(FieldKey.ALBUM_ARTIST, albumArtist);
                    }

                    if (isNotEmpty(title)) {
                        tag.setField(FieldKey.TITLE, title);
                    }

                    if (isNotEmpty(composer)) {
                        tag.setField(FieldKey.COMPOSER, composer);
                    }

                    if (isNotEmpty(genre)) {
                        tag.setField(FieldKey.GENRE, genre);
                    }


                    if (isNotEmpty(comment)) {
                        tag.setField(FieldKey.LYRICS, comment);
                    }


                    log.append("2 ");

                    if (cover != null) {

                        FileOutputStream out = null;
                        File file = null;
                        try {
                            // The cover is re-encoded into a temporary file in the cache directory
                            // because AndroidArtwork.createArtworkFromFile builds the artwork from
                            // a file.
                            file = File.createTempFile("prefix", "extension", RingtoneApplication.instance.getCacheDir());
                            out = new FileOutputStream(file);
                            //saving bitmap to small version
                            float ratio = cover.getHeight() / (float) cover.getWidth();
                            // The height keeps the aspect ratio. A 1000×800 cover gives ratio 0.8
                            // and is scaled to 500×400.
                            int desiredWidth = 500;
                            int desiredHeight = (int) (ratio * desiredWidth);


                            Bitmap destBitmap = cover;
                            // Covers 500 pixels wide or narrower are compressed at their original
                            // size.
                            if (cover.getWidth() > desiredWidth) {
                                destBitmap = Bitmap.createScaledBitmap(cover, desiredWidth, desiredHeight, false);
                            }

                            destBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                            log.append("3 ");

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (out != null) {
                                out.close();
                            }
                        }


                        if (file != null) {
                            log.append("4 ");
                            AndroidArtwork art = AndroidArtwork.createArtworkFromFile(file);

                            try {
                                // Existing artwork is removed first, so the new image replaces
                                // earlier pictures instead of being added next to them.
                                tag.deleteArtworkField();
                                tag.setField(art);

                                log.append("5 ");

                            } catch (Exception e) {
                                e.printStackTrace();
                                log.append("5.1 err: ").append(e.getMessage()).append(" ");
                            }
                            // The temporary image file is removed once the artwork field has been
                            // built.
                            file.delete();
                        }

                    }


                    f2.setTag(tag);
                    // commit writes the edited tag into the temporary copy, not the original.
                    f2.commit();

                    log.append("6; ");

                    res = 3;
                } catch (IOException | ReadOnlyFileException | CannotReadException | CannotWriteException | TagException | InvalidAudioFrameException e) {
                    e.printStackTrace();
                    res = 2;

                    log.append("6.1 err:").append(e.getMessage()).append("; ");
                }

                log.append("3 res: ").append(res).append("; ");


                if (res == 3) {

                    // Only a successful commit is copied back. On failure the temp copy is
                    // deleted.
                    res = copyFile(pathOfTmp, path);
                } else {
                    new File(pathOfTmp).delete();
                }
                saveres = res;

            }

        }


        if (saveres == 3) {

            // Runs only when the copy back over the original has returned success.
            updateTrackTags(path, album, artist, title);

        }

        // A save that returned 3 can still be reported when some inner step logged an error, such
        // as a failed artwork replacement.
        if (saveres != 3 || log.toString().contains("err")) {
            RemoteReporter rr = new RemoteReporter();
            rr.report(126, "res: " + saveres + "  " + log.toString());
        }

        return saveres;
    }

    @Override
    public String readAlbum() throws Exception {
        return tag.getFirst(FieldKey.ALBUM_ARTIST);
    }

    @Override
    public String readComposer() throws Exception {
        return tag.getFirst(FieldKey.ARTIST);
    }


    /**
     * Copies the edited temporary file over dest and returns 3 on success or 2 on failure. The
     * source is deleted after a completed copy or when no target document is found.
     */
    public final int copyFile(String src, String dest){

        log.append("copyfile: 1 ");

        File srcf = new File(src);
        OutputStream out = null;
        try (InputStream in = new FileInputStream(srcf)) {
            // A directly writable destination directory gets a plain FileOutputStream. Otherwise
            // the file is located as a DocumentFile and opened through the ContentResolver.
            if (MediaFileUtils.canWriteDirectory(dest)) {
                log.append("2 ");
                out = new FileOutputStream(new File(dest));

            } else {
                log.append("3 ");

                DocumentFile targetDocument = MediaFileUtils.findDocumentFile(dest);

                // When no document matches dest, the temporary copy is deleted and the edit is
                // dropped with result 2.
                if (targetDocument == null) {
                    log.append("3.2 ");
                    srcf.delete();
                    return 2;
                }
                log.append("3.1 ");

                out = RingtoneApplication.instance.getContentResolver().openOutputStream(targetDocument.getUri());


            }


            int len;
            byte[] buf = new byte[1024];


            while ((len = in.read(buf)) != -1) {


                if (out != null) {
                    out.write(buf, 0, len);
                }

            }
            in.close();
            if (out != null) {
                out.flush();
                out.close();
            }

            srcf.delete();

            log.append("4; ");
            return 3;

        } catch (Exception e) {
            e.printStackTrace();

            // Any exception during opening or copying gives result 2, and the "err" marker also
            // triggers the remote report in writeTags.
            log.append("5 err: ").append(e.getMessage()).append("; ");
            return 2;
        } finally {
            // The finally block closes the output stream on every path, including the early return
            // and exceptions.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

}
