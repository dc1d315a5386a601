// Stand-in for the site's server: the seed data (users, sites allowed to live, sign secret)
// read from the classpath resource /sitestub/site-data.json.
package sitestub;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

class SiteData {
    String secret;
    List<User> users;
    List<Site> sites;

    static class User {
        String userId;
        String nickyName;
        String mobile;
    }

    static class Site {
        String siteId;
        boolean live;
        List<String> liveMobiles;
    }

    static SiteData load() {
        InputStream in = SiteData.class.getResourceAsStream("/sitestub/site-data.json");
        if (in == null) {
            throw new IllegalStateException("resource /sitestub/site-data.json not found");
        }
        try {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), SiteData.class);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    User user(String userId) {
        for (User user : users) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    Site site(String siteId) {
        for (Site site : sites) {
            if (site.siteId.equals(siteId)) {
                return site;
            }
        }
        return null;
    }
}
