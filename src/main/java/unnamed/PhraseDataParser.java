/*
 * Turns an input stream into PhraseData; I/O and XML pull parsing errors propagate.
 */
package unnamed;

import com.ixmevel.android.sdk.repo.PhraseData;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public interface PhraseDataParser {
    PhraseData parse(InputStream input) throws IOException, XmlPullParserException;
}
