/*
 * Saves, loads and deletes three kinds of audio effect presets (equalizer bands, AM3D settings and
 * SFX settings) as small XML files in the app's private storage. Each kind has a name builder that
 * turns an optional prefix and a zero-based slot into a file name, and its delete, read and write
 * methods all go through it, so a slot maps to the same file for every operation. Writers emit a
 * root element holding one Preset element with one child per array entry, carrying its index and
 * value. Readers start from an all-zero array and fill in only the indices they find. Read
 * failures surface as FileNotFoundException, while write and delete failures are caught and not
 * rethrown.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class EffectPresetStorage {

    /**
     * A non-empty prefix replaces the default leading text, and the slot is shown one-based:
     * prefix "A" and bookmark 0 give "AEQSetting_1.xml". There is no zero padding, so bookmark 9
     * gives "AEQSetting_10.xml".
     */
    public static String eqFileName(Context context, String prefix, int bookmark) {
        String fileName = "";
        if (!TextUtils.isEmpty(prefix)) {
            fileName = prefix + "EQSetting_";
        } else {
            fileName = "jetAudioEQSetting_";
        }
        fileName += Integer.toString(bookmark + 1);
        fileName += ".xml";

        return fileName;
    }

    /**
     * Missing files and any exception from deleteFile are ignored, so deleting an empty slot does
     * nothing.
     */
    public static void deleteEqPreset(Context context, String prefix, int bookmark) {
        String filename = eqFileName(context, prefix, bookmark);

        try {
            context.deleteFile(filename);
        } catch (Exception localException) {
        }
    }

    /**
     * Returns bandCount values indexed by band, and entries that are absent from the file or whose
     * attributes fail to parse stay 0. A missing file, a malformed document or any other failure
     * outside the per-element handlers is rethrown as a FileNotFoundException with no message, so
     * callers cannot tell these cases apart.
     */
    public static int[] readEqPreset(Context context, String prefix, int bookmark, int bandCount) throws IOException {
        String fn = eqFileName(context, prefix, bookmark);

        int[] retables = new int[bandCount];
        for (int i = 0; i < bandCount; i++) {
            retables[i] = 0;
        }

        FileInputStream instream = null;
        try {
            instream = context.openFileInput(fn);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature("", false);
            parser.setInput(instream, "UTF-8");
            // Moves to the root element, and require fails the whole read if the document does not
            // start with a tag.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, null);

            int ret = 0;
            // Walks the root's direct children until the root's end tag or the end of the
            // document; text and whitespace events fall through untouched.
            while ((ret = parser.next()) != XmlPullParser.END_TAG && ret != XmlPullParser.END_DOCUMENT) {
                if (ret == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("Preset")) {
                        try {
                            parser.require(XmlPullParser.START_TAG, null, "Preset");

                            // Same walk one level down, over the Preset's children.
                            while ((ret = parser.next()) != XmlPullParser.END_TAG && ret != XmlPullParser.END_DOCUMENT) {
                                if (ret == XmlPullParser.START_TAG) {
                                    if (parser.getName().equals("Band")) {
                                        try {
                                            parser.require(XmlPullParser.START_TAG, null, "Band");

                                            String indexText = parser.getAttributeValue(null, "BandIndex");
                                            String valueText = parser.getAttributeValue(null, "Value");

                                            // A missing attribute or non-numeric text makes
                                            // parseInt throw, and the catch below then skips just
                                            // this Band.
                                            int bandIndex = Integer.parseInt(indexText);
                                            int bandValue = Integer.parseInt(valueText);

                                            // Indices at or beyond bandCount are dropped, while a
                                            // negative index throws inside the try and is likewise
                                            // skipped.
                                            if (bandIndex < bandCount) {
                                                retables[bandIndex] = bandValue;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Advances to the next end tag, which for a childless Band or
                                    // other element is its own, so the inner loop resumes at the
                                    // following sibling.
                                    while (parser.next() != XmlPullParser.END_TAG) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // With one Preset as the root's only child, as the writers produce, the parser
                    // already sits on the Preset's end tag, so this lands on the root's end tag
                    // and the next outer call returns END_DOCUMENT, ending the walk.
                    while (parser.next() != XmlPullParser.END_TAG) {
                    }
                }
            }
        } catch (Exception e) {
            throw new FileNotFoundException();
        } finally {
            // Closing here also covers the throwing path, and a failure while closing propagates
            // as IOException.
            if (instream != null) {
                instream.close();
            }
        }
        return retables;
    }

    /**
     * Overwrites the slot's file with one Preset holding PresetIndex and PresetName, plus one Band
     * per entry of bands, numbered from 0 and labelled SeekBar0, SeekBar1 and so on. Any exception
     * is caught and discarded, so the caller gets no signal when the file was not written.
     */
    public static void writeEqPreset(Context context, String filebasename, int bookmark, String presetindex, String presetname, int[] bands) {
        String fn = eqFileName(context, filebasename, bookmark);
        FileOutputStream outstream = null;
        try {
            try {
                // MODE_PRIVATE replaces any existing file for this slot rather than appending to
                // it.
                outstream = context.openFileOutput(fn, Context.MODE_PRIVATE);
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(outstream, "UTF-8");
                serializer.startDocument(null, Boolean.valueOf(true));
                serializer.setFeature("", true);
                serializer.startTag(null, "");

                serializer.startTag(null, "Preset");
                serializer.attribute(null, "PresetIndex", presetindex);
                serializer.attribute(null, "PresetName", presetname);

                // Writes bands.length entries, so reading back with a larger bandCount leaves the
                // extra slots at 0, and a smaller one drops the tail.
                for (int i = 0; i < bands.length; i++) {
                    serializer.startTag(null, "Band");
                    serializer.attribute(null, "BandName", "SeekBar" + Integer.toString(i));
                    serializer.attribute(null, "BandIndex", Integer.toString(i));
                    serializer.attribute(null, "Value", Integer.toString(bands[i]));
                    serializer.endTag(null, "Band");
                }
                serializer.endTag(null, "Preset");

                serializer.endTag(null, "");
                serializer.endDocument();
                // Flush pushes buffered XML into the stream before the finally block closes it.
                serializer.flush();
            } catch (Exception e) {
            }
        } finally {
            if (outstream != null) {
                try {
                    outstream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Unlike the EQ and SFX names, the prefix is put in front of the whole default text rather
     * than replacing it, and the slot is zero-padded to two digits: prefix "A" and presetitem 4
     * give "A" followed by the default name ending in "_05.xml". The prefix becomes part of the
     * format string passed to String.format.
     */
    public static String am3dFileName(Context context, String filebasename, int presetitem) {
        String format = "jetAudioAM3DSetting_%02d.xml";
        if (!TextUtils.isEmpty(filebasename)) {
            format = filebasename + format;
        }
        return String.format(format, Integer.valueOf(presetitem + 1));
    }

    /**
     * Errors from deleteFile are ignored, as for the EQ preset.
     */
    public static void deleteAm3dPreset(Context context, String filebasename, int presetitem) {
        String filename = am3dFileName(context, filebasename, presetitem);
        try {
            context.deleteFile(filename);
        } catch (Exception localException) {
        }
    }

    /**
     * Opens the slot's file and leaves parsing to parseAm3dSettings. Any failure, including a
     * missing file, becomes a FileNotFoundException with no message, and the finally block closes
     * the stream on both paths.
     */
    public static int[] readAm3dPreset(Context context, String filebasename, int bookmark, int settingCount) throws IOException {

        String filename = am3dFileName(context, filebasename, bookmark);
        FileInputStream instream = null;
        try {
            instream = context.openFileInput(filename);
            return parseAm3dSettings(context, instream, bookmark, settingCount);
        } catch (Exception e) {
            throw new FileNotFoundException();
        } finally {
            if (instream != null) {
                instream.close();
            }
        }
    }


    /**
     * Reads Effect elements under the root's Preset child and stores each Value at its Index when
     * that index is below settingCount; unmatched positions stay 0. It does not close instream, so
     * the caller owns the stream, and it rethrows any parse failure outside the per-element
     * handlers as FileNotFoundException.
     */
    public static int[] parseAm3dSettings(Context context, FileInputStream instream, int id, int settingCount) throws IOException
    {
        int ret = 0; int idx = 0; int val = 0;
        int[] presetsettings = new int[settingCount];

        for (int i = 0; i < settingCount; i++) {
            presetsettings[i] = 0;
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature("", false);
            parser.setInput(instream, "UTF-8");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, null);

            // Same two-level walk as readEqPreset: first the root's children, then the Preset's
            // children, with each skip loop advancing to the next end tag.
            while ((ret = parser.next()) != XmlPullParser.END_TAG && ret != XmlPullParser.END_DOCUMENT)
            {
                if (ret == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("Preset")) {
                        try {
                            parser.require(XmlPullParser.START_TAG, null, "Preset");

                            while ((ret = parser.next()) != XmlPullParser.END_TAG && ret != XmlPullParser.END_DOCUMENT)
                            {
                                if (ret == XmlPullParser.START_TAG) {
                                    if (parser.getName().equals("Effect")) {
                                        try {
                                            parser.require(XmlPullParser.START_TAG, null, "Effect");

                                            String idxstr = parser.getAttributeValue(null, "Index");
                                            String valstr = parser.getAttributeValue(null, "Value");

                                            // A missing or non-numeric attribute throws here, and
                                            // a negative index throws at the store below; either
                                            // way only this Effect is skipped.
                                            idx = Integer.parseInt(idxstr);
                                            val = Integer.parseInt(valstr);

                                            if (idx < settingCount) {
                                                presetsettings[idx] = val;
                                            }
                                        }
                                        catch (Exception localException1) {}
                                    }
                                    while (parser.next() != XmlPullParser.END_TAG){ }
                                }
                            }
                        }
                        catch (Exception e) {}
                    }
                    while (parser.next() != XmlPullParser.END_TAG) {
                    }
                }
            }
        }
        catch (Exception localException2)
        {
            throw new FileNotFoundException();
        }
        return presetsettings;
    }

    /**
     * Creates or replaces the slot's file and hands the open stream to writeAm3dSettings, closing
     * it afterwards; a failure to open the file is ignored.
     */
    public static void writeAm3dPreset(Context context, String filebasename, int bookmark, String presetname, int[] amsetting, String[] amlabels)
    {
        String filename = am3dFileName(context, filebasename, bookmark);

        FileOutputStream outstream = null;
        try {
            outstream = context.openFileOutput(filename, Context.MODE_PRIVATE);

            writeAm3dSettings(context, outstream, bookmark, presetname, amsetting, amlabels);
        } catch (Exception e) {
        } finally {
            if (outstream != null) {
                try {
                    outstream.close();
                }
                catch (Exception localException1) {}
            }
        }
    }

    /**
     * Writes an EffectSettings root with one Preset named presetname and one Effect per setting,
     * carrying its label, index and value. sfxlabels needs at least presetsettings.length entries;
     * otherwise the index error is caught, its stack trace is printed, and the document stops part
     * way. The stream is left open for the caller to close.
     */
    public static void writeAm3dSettings(Context context, FileOutputStream outstream, int id, String presetname, int[] presetsettings, String[] sfxlabels)
    {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outstream, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("", true);
            serializer.startTag(null, "EffectSettings");

            serializer.startTag(null, "Preset");
            serializer.attribute(null, "PresetName", presetname);

            for (int i = 0; i < presetsettings.length; i++) {
                serializer.startTag(null, "Effect");
                serializer.attribute(null, "Name", sfxlabels[i]);
                serializer.attribute(null, "Index", Integer.toString(i));
                serializer.attribute(null, "Value", Integer.toString(presetsettings[i]));
                serializer.endTag(null, "Effect");
            }
            serializer.endTag(null, "Preset");

            serializer.endTag(null, "EffectSettings");
            serializer.endDocument();
            serializer.flush();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Same scheme as eqFileName with an SFX marker: prefix "B" and presetitem 2 give
     * "BSFXSetting_3.xml".
     */
    public static String sfxFileName(Context context, String filebasename, int presetitem) {
        String filename = "";

        if (!TextUtils.isEmpty(filebasename)) {
            filename = filebasename + "SFXSetting_";
        } else {
            filename = "jetAudioSFXSetting_";
        }
        filename += Integer.toString(presetitem + 1);
        filename += ".xml";

        return filename;
    }

    /**
     * Errors from deleteFile are ignored.
     */
    public static void deleteSfxPreset(Context context, String filebasename, int id) {
        String filename = sfxFileName(context, filebasename, id);
        try {
            context.deleteFile(filename);
        } catch (Exception localException) {
        }
    }

    /**
     * Same structure and failure rules as readEqPreset, but each entry's position comes from its
     * SFXIndex attribute. Positions at or beyond settingCount are dropped, and unmatched ones stay
     * 0.
     */
    public static int[] readSfxPreset(Context context, String filebasename, int bookmark, int settingCount) throws IOException {
        String filename = sfxFileName(context, filebasename, bookmark);

        int[] presetsettings = new int[settingCount];
        for (int i = 0; i < settingCount; i++) {
            presetsettings[i] = 0;
        }

        FileInputStream instream = null;
        try {
            instream = context.openFileInput(filename);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature("", false);
            parser.setInput(instream, "UTF-8");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, null);

            int ret = 0;
            while ((ret = parser.next()) != XmlPullParser.END_TAG && ret != XmlPullParser.END_DOCUMENT) {
                if (ret == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("Preset")) {
                        try {
                            parser.require(XmlPullParser.START_TAG, null, "Preset");

                            while ((ret = parser.next()) != XmlPullParser.END_TAG && ret != XmlPullParser.END_DOCUMENT) {
                                if (ret == XmlPullParser.START_TAG) {
                                    if (parser.getName().equals("")) {
                                        try {
                                            parser.require(XmlPullParser.START_TAG, null, "");

                                            String idxstr = parser.getAttributeValue(null, "SFXIndex");
                                            String valstr = parser.getAttributeValue(null, "Value");

                                            int idx = Integer.parseInt(idxstr);
                                            int val = Integer.parseInt(valstr);

                                            if (idx < settingCount) {
                                                presetsettings[idx] = val;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    while (parser.next() != XmlPullParser.END_TAG) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    while (parser.next() != XmlPullParser.END_TAG) {
                    }
                }
            }
        } catch (Exception e) {
            throw new FileNotFoundException();
        } finally {
            if (instream != null) {
                instream.close();
            }
        }
        return presetsettings;
    }

    /**
     * Overwrites the slot's file with a SoundEffectSettings root holding one Preset with
     * PresetIndex and PresetName, plus one child per setting carrying its label, SFXIndex and
     * Value. sfxlabel must have at least sfxsetting.length entries, and any exception, including
     * one from a short label array, is caught and discarded.
     */
    public static void writeSfxPreset(Context context, String filebasename, int bookmark, String presetindex, String presetname, int[] sfxsetting, String[] sfxlabel) {
        String filename = sfxFileName(context, filebasename, bookmark);
        FileOutputStream outstream = null;
        try {
            try {
                outstream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(outstream, "UTF-8");
                serializer.startDocument(null, Boolean.valueOf(true));
                serializer.setFeature("", true);
                serializer.startTag(null, "SoundEffectSettings");

                serializer.startTag(null, "Preset");
                serializer.attribute(null, "PresetIndex", presetindex);
                serializer.attribute(null, "PresetName", presetname);

                for (int i = 0; i < sfxsetting.length; i++) {
                    serializer.startTag(null, "");
                    serializer.attribute(null, "", sfxlabel[i]);
                    serializer.attribute(null, "SFXIndex", Integer.toString(i));
                    serializer.attribute(null, "Value", Integer.toString(sfxsetting[i]));
                    serializer.endTag(null, "");
                }
                serializer.endTag(null, "Preset");

                serializer.endTag(null, "SoundEffectSettings");
                serializer.endDocument();
                serializer.flush();
            } catch (Exception e) {
            }
        } finally {
            if (outstream != null) {
                try {
                    outstream.close();
                }
                catch (Exception localException4) {}
            }
        }
    }
}
