/*
 * Calls JSONParser.makeHttpRequest against the login endpoint and reads back the last stored users
 * row. This shows how the URL's own query and the name/value list both reach the server, for GET
 * and for POST alike. It also checks that an error answer yields null rather than an exception.
 */
package com.norrorix.lapoglobalkottarakkara.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norrorix.lapoglobalkottarakkara.AppTest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class JSONParserTest extends AppTest {

    /**
     * Builds the three login parameters. gcmid gets a null value, which the POST test expects to
     * be stored as an empty string.
     */
    private static List<NameValuePair> user(String name, String mobile) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("gcmid", null));
        return params;
    }

    @Test
    public void getParamsBecomeTheQueryAfterTheUrlsOwn() throws Exception {
        // appid=7 sits in the URL while name and mobile come from the list. A stored row holding
        // all three shows they were merged, with "&", spaces and "+" surviving the encoding.
        JSONObject answer = new JSONParser().makeHttpRequest(Constants.URL + "userlogin1.php?appid=7", "GET",
                user("Anu & Co", "+91 9447"));

        assertEquals(1, answer.getInt("success"));
        assertEquals("Anu & Co", lastRow("users").get("name"));
        assertEquals("+91 9447", lastRow("users").get("mobile"));
        assertEquals("7", lastRow("users").get("appid"));
    }

    @Test
    public void postKeepsTheUrlsQueryAndSendsTheParamsAsAForm() throws Exception {
        JSONObject answer = new JSONParser().makeHttpRequest(Constants.URL + "userlogin1.php?appid=8", "POST",
                user("സുനിൽ +1", "9447"));

        assertEquals(1, answer.getInt("success"));
        assertEquals("സുനിൽ +1", lastRow("users").get("name"));
        assertEquals("8", lastRow("users").get("appid"));
        // The null gcmid value arrives as an empty string.
        assertEquals("", lastRow("users").get("gcmid"));
    }

    @Test
    public void anErrorAnswerGivesNull() {
        // No parameter list is passed, so null params must be accepted for a GET.
        assertNull(new JSONParser().makeHttpRequest(Constants.URL + "img/none.png", "GET", null));
    }
}
