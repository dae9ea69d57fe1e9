/*
 * Reads and writes audio file metadata through jaudiotagger, keeping the current tag in one shared
 * field. findTrackId or findAlbumId loads a file's tag into that field, and the read methods and
 * readCover then answer from it. A file that cannot be read, or that has no tag, gets an empty
 * ID3v2.4 tag instead. writeTags copies the file into the app's data directory, sets the non-empty
 * fields and an optional cover on the copy, and commits them. It then streams the copy back over
 * the original, either directly or through a document URI. It returns 1, 2 or 3, and only on 3
 * does it call updateTrackTags.
 */
package app.tag.editor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mp3.music.player.invenio.RingtoneApplication;
import app.image.ImageCache;
import app.settings.AppSettings;
import app.tagedit.cover.TagWriter;
import app.media.ui.AppConstants;
import app.media.ui.MediaFileUtils;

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

public class TagEditor extends TagWriter {
   /**
    * Shared by every reader. It is null until findTrackId, findAlbumId or writeTags assigns it, so
    * a read before one of them throws a NullPointerException. Each of those calls replaces it, so
    * later reads reflect the file most recently loaded or written.
    */
   public Tag tag;


   /**
    * Each reader returns the first value stored under its field key in the loaded tag. getAlbum
    * and getArtist below simply forward to readAlbum and readArtist.
    */
   @Override
   public String readAlbum() throws Exception {
      return this.tag.getFirst(FieldKey.ALBUM);
   }

   public String readArtist() throws Exception {
      return this.tag.getFirst(FieldKey.ARTIST);
   }

   public String readAlbumArtist() throws Exception {
      return this.tag.getFirst(FieldKey.ALBUM_ARTIST);
   }

   @Override
   public String readComposer() throws Exception {
      return this.tag.getFirst(FieldKey.COMPOSER);
   }

   @Override
   public String readGenre() throws Exception {
      return this.tag.getFirst(FieldKey.GENRE);
   }

   @Override
   public String readLyrics() throws Exception {
      return this.tag.getFirst(FieldKey.LYRICS);
   }

   @Override
   public String readTitle() throws Exception {
      return this.tag.getFirst(FieldKey.TITLE);
   }

   @Override
   public String readTrackNumber() throws Exception {
      return this.tag.getFirst(FieldKey.TRACK);
   }

   @Override
   public String readYear() throws Exception {
      return this.tag.getFirst(FieldKey.YEAR);
   }

   @Override
   public String readComment() throws Exception {
      return this.tag.getFirst(FieldKey.COMMENT);
   }

   @Override
   public String getAlbum() throws Exception {
      return readAlbum();
   }

   @Override
   public String getArtist() throws Exception {
      return readArtist();
   }

   /**
    * Works only on the tag already loaded into the field. It returns null when the tag holds no
    * picture, when BitmapFactory cannot decode the bytes, or when decoding runs out of memory; in
    * that last case a garbage collection is also requested.
    */
   @Override
   public Bitmap readCover(String path) throws Exception {
      Bitmap bm = null;

      try {
         // The first artwork is cast to AndroidArtwork to reach its raw image bytes.
         AndroidArtwork artwork = (AndroidArtwork)this.tag.getFirstArtwork();
         if (artwork != null) {
            byte[] data = artwork.getBinaryData();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = ImageCache.defaultConfig;
            bm = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
         }
      } catch (OutOfMemoryError e) {
         e.printStackTrace();
         System.gc();
      }

      // Covers wider than the screen are scaled down to the screen width
      if (bm != null) {
         int screenWidth = RingtoneApplication.instance.getResources().getDisplayMetrics().widthPixels;
         if (bm.getWidth() > screenWidth) {
            // On a 1080-pixel-wide screen, a 1600x1200 cover gives factor 0.675 and becomes
            // 1080x810. Math.max keeps the height at 1 or more for very wide images: a 5000x2
            // cover would otherwise round to a height of 0.
            float factor = (float)screenWidth / bm.getWidth();
            bm = Bitmap.createScaledBitmap(bm, screenWidth, Math.max(1, (int)(bm.getHeight() * factor)), false);
         }
      }

      return bm;
   }

   /**
    * Strips the file-URI prefix so that a URI string becomes a plain path, then loads that file's
    * tag into the field. It returns 3 when the file was read, even if an empty ID3v2.4 tag had to
    * stand in for a missing one. It returns 2 when one of the listed exceptions is thrown. In both
    * cases the field is non-null afterwards, so the readers can run.
    */
   @Override
   public int findTrackId(String path) {
      if (path.startsWith(AppConstants.getInstance().fileUriPrefix)) {
         path = path.substring(AppConstants.getInstance().fileUriPrefix.length());
      }

      File file = new File(path);

      try {
         AudioFile audioFile = AudioFileIO.read(file);
         this.tag = audioFile.getTag();
         if (this.tag == null) {
            this.tag = new ID3v24Tag();
         }

         return 3;
      } catch (InvalidAudioFrameException | CannotReadException | IOException | ReadOnlyFileException | TagException e) {
         e.printStackTrace();
         this.tag = new ID3v24Tag();
         return 2;
      }
   }

   /**
    * Follows the same steps as findTrackId and returns the same codes.
    */
   @Override
   public int findAlbumId(String path) {
      if (path.startsWith(AppConstants.getInstance().fileUriPrefix)) {
         path = path.substring(AppConstants.getInstance().fileUriPrefix.length());
      }

      File file = new File(path);

      try {
         AudioFile audioFile = AudioFileIO.read(file);
         this.tag = (Tag)audioFile.getTag();
         if (this.tag == null) {
            this.tag = new ID3v24Tag();
         }

         return 3;
      } catch (InvalidAudioFrameException | CannotReadException | IOException | ReadOnlyFileException | TagException e) {
         e.printStackTrace();
         this.tag = new ID3v24Tag();
         return 2;
      }
   }

   /**
    * False for null and for the empty string. writeTags relies on it so that a blank argument
    * leaves the file's existing value in place.
    */
   public final boolean isNonEmpty(String string) {
      return string != null && !string.isEmpty();
   }

   /**
    * Closes the stream if there is one and only prints a failure, so cleanup in a finally block
    * cannot override the result already set. Calling it on a stream that was already closed in the
    * try block has no further effect, as Closeable specifies.
    */
   private static void closeQuietly(java.io.Closeable closeable) {
      if (closeable != null) {
         try {
            closeable.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   // Returns 1 when the file may not be written, 2 when writing failed and 3 on success.
   @Override
   public int writeTags(String path, String album, String artist, String albumArtist, String title, String composer, String genre, String lyrics, Bitmap bitmap) {
      String tempFilePath = null;
      int result = 1;
      // Writing goes ahead when the directory is writable, or when a custom root is set; the
      // custom-root case later takes the document-file route.
      if (!MediaFileUtils.canWriteDirectory(path) && !AppSettings.getInstance("TAG_EDITOR_24").hasCustomRoot()) {
         result = 1;
      } else {
         // The tags are written to a copy in the app's data directory first
         InputStream sourceStream = null;
         OutputStream copyStream = null;
         try {
            InputStream inputStream = sourceStream = new FileInputStream(new File(path));
            long len = (new File(path)).length();
            PackageManager m = RingtoneApplication.instance.getPackageManager();
            String s = RingtoneApplication.instance.getPackageName();

            long usableDiskSpace;
            try {
               PackageInfo p = m.getPackageInfo(s, 0);
               // The app's private data directory holds the working copy. If the package info
               // cannot be found, s becomes null, no copy is made, and the method ends with 2.
               s = p.applicationInfo.dataDir;
            } catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
               s = null;
            }

            if (s != null) {
               File exportFile = new File(s);
               usableDiskSpace = exportFile.getFreeSpace();
               // A tenth of the file's size has to stay free besides the copy
               if (usableDiskSpace - len >= len * 0.1) {
                  long millis = System.currentTimeMillis();
                  String[] parts = path.split("\\.");
                  // The copy keeps the original extension, because jaudiotagger chooses its reader
                  // by extension. For example, "/music/song.mp3" is copied to dataDir +
                  // "/tempfile" + millis + ".mp3".
                  tempFilePath = s + "/tempfile" + millis + "." + parts[parts.length - 1];
                  OutputStream outputStream = copyStream = new FileOutputStream(tempFilePath);
                  byte[] buffer = new byte[1024];

                  int bufferLength;
                  while((bufferLength = inputStream.read(buffer)) != -1) {
                     outputStream.write(buffer, 0, bufferLength);
                  }

                  inputStream.close();
                  outputStream.flush();
                  outputStream.close();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            // A failure while copying clears the path, which skips the tagging step and leads to
            // result 2.
            tempFilePath = null;
         } finally {
            closeQuietly(sourceStream);
            closeQuietly(copyStream);
         }

         if (tempFilePath != null) {
            try {
               AudioFile audioFile = AudioFileIO.read(new File(tempFilePath));
               // Re-reads the tag from the copy, replacing whatever was loaded before, so the
               // edits are applied to the copy's own tag.
               this.tag = (Tag)audioFile.getTag();
               if (this.tag == null) {
                  this.tag = new ID3v24Tag();
               }

               // Only non-empty arguments are written. A null or empty argument leaves the stored
               // value untouched, so this method cannot clear a field.
               if (this.isNonEmpty(album)) {
                  this.tag.setField(FieldKey.ALBUM, album);
               }

               if (this.isNonEmpty(artist)) {
                  this.tag.setField(FieldKey.ARTIST, artist);
               }

               if (this.isNonEmpty(albumArtist)) {
                  this.tag.setField(FieldKey.ALBUM_ARTIST, albumArtist);
               }

               if (this.isNonEmpty(title)) {
                  this.tag.setField(FieldKey.TITLE, title);
               }

               if (this.isNonEmpty(composer)) {
                  this.tag.setField(FieldKey.COMPOSER, composer);
               }

               if (this.isNonEmpty(genre)) {
                  this.tag.setField(FieldKey.GENRE, genre);
               }

               if (this.isNonEmpty(lyrics)) {
                  this.tag.setField(FieldKey.LYRICS, lyrics);
               }

               if (bitmap != null) {
                  File file = null;
                  FileOutputStream out = null;

                  try {
                     file = File.createTempFile("prefix", "extension", RingtoneApplication.instance.getCacheDir());
                     out = new FileOutputStream(file);
                     float width = (float)bitmap.getWidth();
                     // height is the height the cover would have at width 500, computed before the
                     // size check. A 1000x750 bitmap gives 375 and is scaled to 500x375. A bitmap
                     // 500 pixels wide or narrower is compressed unchanged.
                     float height = (float)bitmap.getHeight() / width * 500;

                     // Covers wider than 500 pixels are shrunk, keeping the aspect ratio
                     Bitmap smaller = bitmap;
                     if (bitmap.getWidth() > 500) {
                        smaller = Bitmap.createScaledBitmap(bitmap, 500, (int)height, false);
                     }

                     // The cover is saved as a JPEG at quality 90 in a cache-directory temporary
                     // file, because the artwork below is created from a file.
                     smaller.compress(Bitmap.CompressFormat.JPEG, 90, out);
                  } catch (Exception e) {
                     e.printStackTrace();
                  } finally {
                     if (out != null) {
                        // An IOException from this close reaches the outer catch, and the whole
                        // write then ends with 2.
                        out.close();
                     }

                  }

                  if (file != null) {
                     AndroidArtwork artwork = AndroidArtwork.createArtworkFromFile(file);

                     try {
                        // Existing pictures are deleted first so that the new cover replaces them
                        // rather than sitting beside them. A failure here is only printed, and the
                        // text fields are still committed.
                        this.tag.deleteArtworkField();
                        this.tag.setField(artwork);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                     // The cover file is removed once its data has been read into the artwork.
                     file.delete();
                  }
               }

               audioFile.setTag(this.tag);
               // commit writes the changed tag into the temporary copy; the original file is
               // untouched at this point.
               audioFile.commit();
               result = 3;
            } catch (IOException | ReadOnlyFileException | CannotReadException | CannotWriteException | TagException | InvalidAudioFrameException e) {
               e.printStackTrace();
               result = 2;
            }

            // On any tagging failure the copy is deleted and 2 is returned before the original is
            // opened.
            if (result != 3) {
               new File(tempFilePath).delete();
               return result;
            }

            // Copy the tagged file back over the original
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
               File audioFile = new File(tempFilePath);
               inputStream = new FileInputStream(audioFile);
               // Without direct write access, the original is opened for writing through its
               // DocumentFile URI via the content resolver. If no document file is found, the copy
               // is deleted and 2 is returned.
               if (!MediaFileUtils.canWriteDirectory(path)) {
                  androidx.documentfile.provider.DocumentFile documentFile = MediaFileUtils.findDocumentFile(path);
                  if (documentFile == null) {
                     inputStream.close();
                     audioFile.delete();
                     result = 2;
                     return result;
                  }

                  outputStream = RingtoneApplication.instance.getContentResolver().openOutputStream(documentFile.getUri());
               } else {
                  outputStream = new FileOutputStream(new File(path));
               }

               byte[] buffer = new byte[1024];

               int bufferLength;
               while((bufferLength = inputStream.read(buffer)) != -1) {
                  if (outputStream != null) {
                     outputStream.write(buffer, 0, bufferLength);
                  }
               }

               inputStream.close();
               if (outputStream != null) {
                  outputStream.flush();
                  outputStream.close();
               }

               // The copy is deleted only after it has been streamed in full over the original.
               audioFile.delete();
               result = 3;
            } catch (Exception e) {
               result = 2;
               e.printStackTrace();
            } finally {
               closeQuietly(inputStream);
               closeQuietly(outputStream);
            }
         } else {
            result = 2;
         }
      }

      if (result == 3) {
         // Only a complete success passes album, artist and title on to updateTrackTags.
         this.updateTrackTags(path, album, artist, title);
      }

      return result;
   }
}
