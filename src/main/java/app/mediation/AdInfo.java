/*
 * A deprecated read-only view of targeting details for an ad request, such as age and keywords,
 * plus test and family flags.
 */
package app.mediation;

import java.util.Date;
import java.util.Set;

@Deprecated
public interface AdInfo {
    @Deprecated
    Date getBirthday();

    int getAge();

    @Deprecated
    int getGender();

    Set<String> getKeywords();

    @Deprecated
    boolean isTestAd();

    boolean isDesignedForFamilies();
}
