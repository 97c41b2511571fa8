/*
 * Writes contact fields as vCard 2.1 text to a .vcf file in the activity's external files
 * directory, named after the contact with spaces removed. Each applyAction call maps a field type
 * code to property lines, calling needsEncoding to store a value's UTF-8 bytes in utf8Bytes and
 * choose quoted-printable, then writeLine to emit those bytes, so the two calls must stay paired
 * in that order. needBegin makes writeLine open a card before its first property; the name field
 * (type 20) and onDismiss write END, and onDismiss also closes the stream.
 */
package vcard;

import format.SqlFormatter;


import app.base.AppUtils;

import androidx.fragment.app.FragmentActivity;

import com.talnerel.AbstractPagerActivity;
import com.talnerel.FragmentActionCallback;
import com.talnerel.ItemListFragment;
import com.talnerel.ParsedField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Locale;

public final class VCardWriter implements FragmentActionCallback {
  /**
   * Absolute path of the opened file, returned by getLabel; stays null when no external files path
   * was available.
   */
  public String path;
  /**
   * Scratch bytes set by needsEncoding and consumed by the next writeLine, so a value must be
   * measured right before it is written.
   */
  public byte[] utf8Bytes;
  public FileOutputStream output = null;
  /**
   * True when the next property must be preceded by the BEGIN and VERSION header; false while a
   * card is open and still needs its END line.
   */
  public boolean needBegin = true;

  public VCardWriter(AbstractPagerActivity activity, String name) throws FileNotFoundException {
    int space = name.indexOf(' ');
    String joined = "";

    // Drop the spaces from the name to build the file name
    for(; space >= 0; space = name.indexOf(' ')) {
      // Example: "Ann Lee Smith" leaves joined as "AnnLee" and name as "Smith" after the loop,
      // giving "AnnLeeSmith".
      joined = SqlFormatter.startWith(joined).append(name.substring(0, space)).toString();
      name = name.substring(space + 1);
    }

    name = SqlFormatter.concat(joined, name);
    // Names longer than 40 characters are cut to their first 41 characters before the extension is
    // added.
    if (name.length() > 40) {
      name = name.substring(0, 41);
    }

    String fileName = SqlFormatter.concat(name, ".vcf");
    // With no external files path no file is opened, so output and path stay null and onDismiss
    // has nothing to close.
    if (AppUtils.getExternalFilesDirPath(activity) != null) {
      File file = new File(activity.getExternalFilesDir((String)null), fileName);
      this.output = new FileOutputStream(file);
      this.path = file.getAbsolutePath();
    }

  }

  @Override
  public final void onCancel() {
  }

  @Override
  public final void onDismiss() {
    if (this.output != null) {
      try {
        // END is written only while a card is open, so a card already ended by a name field is not
        // closed twice; clearing output below makes later calls do nothing.
        if (!this.needBegin) {
          byte[] footer = "END:VCARD\r\n".getBytes("US-ASCII");
          this.output.write(footer, 0, footer.length);
          this.needBegin = true;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      try {
        this.output.close();
      } catch (IOException e) {
        e.printStackTrace();
      }

      this.output = null;
    }

  }

  @Override
  public final boolean handleAction(FragmentActivity fragment, String text) {
    return false;
  }

  @Override
  public final void applyAction(int type, FragmentActivity fragment, String text) throws IOException {
    String suffix;
    String line;
    boolean encoded;
    ParsedField field;
    // Type codes 20 to 28 each emit their property; any other code writes nothing.
    switch(type) {
    case 20:
      field = ItemListFragment.parseLabel(text);
      ParsedField rest = ItemListFragment.parseLabel((String)field.value);
      // The encoding choice for all three name parts and FN is decided once from the whole text;
      // the later needsEncoding calls only reload utf8Bytes.
      encoded = this.needsEncoding(text);
      line = "N" + (encoded ? ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" : ":");
      String part = (String)field.result;
      // The prefix and pending semicolons go out with the first non-empty part, then line is
      // cleared; empty parts only add a separator. Example: parts "", "Ann", "" write "N:;Ann;"
      // then ";;\r\n", giving "N:;Ann;;;\r\n".
      if (part.length() > 0) {
        this.needsEncoding(part);
        this.writeLine(line, ";", encoded);
        line = "";
      } else {
        line = SqlFormatter.concat(line, ";");
      }

      part = (String)rest.result;
      if (part.length() > 0) {
        this.needsEncoding(part);
        this.writeLine(line, ";", encoded);
        line = "";
      } else {
        line = SqlFormatter.concat(line, ";");
      }

      part = (String)rest.value;
      if (part.length() > 0) {
        this.needsEncoding(part);
        this.writeLine(line, ";", encoded);
        line = "";
      } else {
        line = SqlFormatter.concat(line, ";");
      }

      line = SqlFormatter.concat(line, ";\r\n");
      if (line.length() > 0) {
        byte[] lineBytes = line.getBytes("US-ASCII");
        this.output.write(lineBytes, 0, lineBytes.length);
      }

      // The full text then becomes FN and the card is closed right away, so the name field ends
      // each card.
      line = "FN" + (encoded ? ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" : ":");
      this.needsEncoding(text);
      this.writeLine(line, "", encoded);
      if (!this.needBegin) {
        byte[] footer = "END:VCARD\r\n".getBytes("US-ASCII");
        this.output.write(footer, 0, footer.length);
        this.needBegin = true;
      }
      break;
    case 21:
      field = ItemListFragment.splitAtComma(text);
      encoded = this.needsEncoding((String)field.value);
      line = "ORG" + (encoded ? ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" : ":");
      this.writeLine(line, "", encoded);
      encoded = this.needsEncoding((String)field.result);
      line = "TITLE" + (encoded ? ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" : ":");
      this.writeLine(line, "", encoded);
      break;
    case 22:
    case 23:
    case 24:
      field = ItemListFragment.parsePhoneType(fragment, text);
      encoded = this.needsEncoding((String)field.result);
      switch(field.kind) {
      case 1:
        suffix = ";HOME";
        break;
      case 2:
        suffix = ";CELL";
        break;
      case 3:
        suffix = ";WORK";
        break;
      case 4:
        suffix = ";WORK;FAX";
        break;
      case 5:
        suffix = ";HOME;FAX";
        break;
      case 6:
        suffix = ";PAGER";
        break;
      case 7:
        suffix = ";VOICE";
        break;
      default:
        suffix = ";";
      }

      line = SqlFormatter.startWith("TEL" + suffix).append(encoded ? ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" : ":").toString();
      this.writeLine(line, "", encoded);
      break;
    case 25:
      field = ItemListFragment.parseEmailType(fragment, text);
      encoded = this.needsEncoding((String)field.result);
      switch(field.kind) {
      case 1:
        suffix = ";HOME";
        break;
      case 2:
        suffix = ";WORK";
        break;
      default:
        suffix = "";
      }

      line = SqlFormatter.startWith("EMAIL" + suffix).append(encoded ? ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" : ":").toString();
      this.writeLine(line, "", encoded);
      break;
    case 26:
      field = ItemListFragment.parseImType(text);
      encoded = this.needsEncoding((String)field.result);
      switch(field.kind) {
      case 0:
        line = "AIM";
        break;
      case 1:
        line = "MSN";
        break;
      case 2:
        line = "YAHOO";
        break;
      case 3:
        line = "SKYPE-USERNAME";
        break;
      case 4:
        line = "QQ";
        break;
      case 5:
        line = "GOOGLE-TALK";
        break;
      case 6:
        line = "ICQ";
        break;
      case 7:
        line = "JABBER";
        break;
      default:
        line = "OTHER";
      }

      line = SqlFormatter.startWith("X-" + line).append(encoded ? ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" : ":").toString();
      this.writeLine(line, "", encoded);
      break;
    case 27:
      field = ItemListFragment.parseLabel(text);
      encoded = this.needsEncoding((String)field.result);
      line = "URL" + (encoded ? ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" : ":");
      this.writeLine(line, "", encoded);
      break;
    case 28:
      encoded = this.needsEncoding(text);
      // The text fills the third address component after two empty ones, and the suffix adds four
      // more empty components and the line end.
      line = "ADR" + (encoded ? ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:;;" : ":;;");
      this.writeLine(line, ";;;;\r\n", encoded);
    }

  }

  @Override
  public final String getLabel() {
    return this.path;
  }

  // Keeps the UTF-8 bytes of the text for writeLine and tells whether they differ from plain ASCII
  public final boolean needsEncoding(String text) throws UnsupportedEncodingException {
    // Characters US-ASCII cannot map become one '?' byte each, so non-ASCII text differs in length
    // or bytes. Example: "Zoë" gives 3 ASCII bytes but 4 UTF-8 bytes and returns true; "Zoe"
    // returns false.
    byte[] asciiBytes = text.getBytes("US-ASCII");
    this.utf8Bytes = text.getBytes("UTF-8");
    if (this.utf8Bytes.length == asciiBytes.length) {
      int index;
      for(index = 0; index < asciiBytes.length && this.utf8Bytes[index] == asciiBytes[index]; ++index) {
      }

      if (index == asciiBytes.length) {
        return false;
      }
    }

    return true;
  }

  // Writes prefix, the stored bytes (quoted-printable if asked) and suffix, opening the card when needed
  public final void writeLine(String prefix, String suffix, boolean quoted) throws IOException {
    if (this.needBegin) {
      byte[] header = "BEGIN:VCARD\r\nVERSION:2.1\r\n".getBytes("US-ASCII");
      this.output.write(header, 0, header.length);
      this.needBegin = false;
    }

    int lineEnd;
    if (prefix.length() > 0) {
      byte[] prefixBytes = prefix.getBytes("US-ASCII");
      this.output.write(prefixBytes, 0, prefixBytes.length);
    }

    if (quoted) {
      int total = this.utf8Bytes.length;
      lineEnd = 3;

      // 23 source bytes per line; full lines end with a soft line break
      for(int start = 0; start < total; start += 23) {
        int count = total - start;
        if (count > 23) {
          count = 23;
        }

        if (count < 23) {
          lineEnd = 2;
        } else {
          lineEnd = 3;
        }

        // Each source byte becomes "=XX", so a full chunk is 69 bytes plus "=\r\n", 72 in all; a
        // final short chunk ends with just "\r\n".
        int encodedLength = count * 3;
        int lineLength = encodedLength + lineEnd;
        byte[] lineBytes = new byte[lineLength];
        int source = start;

        for(int pos = 0; pos < encodedLength; pos += 3) {
          lineBytes[pos] = (byte)61;
          // Putting the byte in the low position of a big-endian int reads it as unsigned, so byte
          // 0xC3 gives 195 and hex "C3" rather than a negative value.
          ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
          buffer.put(0, (byte)0);
          buffer.put(1, (byte)0);
          buffer.put(2, (byte)0);
          buffer.put(3, this.utf8Bytes[source]);
          ++source;
          int value = buffer.getInt();
          String hex = Integer.toHexString(value).toUpperCase(Locale.US);
          // Values below 16 have one hex digit and get a leading zero, so 10 becomes "0A".
          if (value < 16) {
            hex = SqlFormatter.concat("0", hex);
          }

          byte[] hexBytes = hex.getBytes("US-ASCII");
          lineBytes[pos + 1] = hexBytes[0];
          lineBytes[pos + 2] = hexBytes[1];
        }

        if (lineEnd == 3) {
          lineBytes[encodedLength] = (byte)61;
          ++encodedLength;
        }

        lineBytes[encodedLength] = (byte)13;
        lineBytes[encodedLength + 1] = (byte)10;
        // With a suffix, the last short line drops its CRLF so the suffix continues that line; a
        // byte count that is a multiple of 23 keeps the soft break and leaves the end to the tail
        // below.
        if (lineEnd == 2 && suffix.length() > 0) {
          lineLength -= 2;
        }

        this.output.write(lineBytes, 0, lineLength);
      }
    } else {
      this.output.write(this.utf8Bytes, 0, this.utf8Bytes.length);
      lineEnd = 3;
    }

    String tail;
    // An empty suffix still needs a line end, except after a short quoted line that already wrote
    // its own CRLF.
    if (suffix.length() == 0 && lineEnd == 3) {
      tail = "\r\n";
    } else {
      tail = suffix;
    }

    if (tail.length() > 0) {
      byte[] tailBytes = tail.getBytes("US-ASCII");
      this.output.write(tailBytes, 0, tailBytes.length);
    }

  }
}
