package app.cdn;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A JSON list of the app's own CdnAddress is read through Jackson's TypeReference, with the
 * short JSON names mapped by @JsonProperty.
 */
@RunWith(RobolectricTestRunner.class)
public class CdnAddressJsonTest {

    @Test
    public void listOfAddressesIsReadThroughTypeReference() throws Exception {
        String json = "[{\"dis\":\"https://d.test/\",\"src\":\"https://s.test/\",\"name\":\"local\"},"
                + "{\"dis\":\"https://d2.test/\",\"src\":\"https://s2.test/\",\"name\":\"other\",\"extra\":1}]";
        List<CdnAddress> addresses = JsonUtils.readValue(json, new TypeReference<List<CdnAddress>>() {});
        assertEquals(2, addresses.size());
        assertEquals("https://d.test/", addresses.get(0).dispatch);
        assertEquals("https://s.test/", addresses.get(0).src);
        assertEquals("local", addresses.get(0).name);
        assertEquals("other", addresses.get(1).name);
    }
}
