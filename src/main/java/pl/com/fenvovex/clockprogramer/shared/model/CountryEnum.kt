/*
 * Maps integer country codes to enum constants and back. Each constant carries its code in value,
 * and the companion fills a code-to-constant table once, when the class initialises, so that
 * valueOf can turn a raw number into a constant without scanning values().
 */
package pl.com.fenvovex.clockprogramer.shared.model

enum class CountryEnum(val value: Int)
{
                                                                            USER_SETTINGS(0),
    ALB(0x001), ARM(0x002), AUT(0x003), AZE(0x004), BEL(0x005), BGR(0x006), BIH(0x007), BLR(0x008), KAZ(0x009), KGZ(0x00A),
    CHE(0x00B), CYP(0x00C), CZE(0x00D), DNK(0x00E), DEU(0x00F), ESP(0x010), EST(0x011), FIN(0x012), FRA(0x013), GBR(0x014),
    GEO(0x015), GRC(0x016), HRV(0x017), HUN(0x018), IRL(0x019), ISL(0x01A), ITA(0x01B), LIE(0x01C), LTU(0x01D), LUX(0x01E),
    LVA(0x01F), MKD(0x020), MCO(0x021), MDA(0x022), MLT(0x023), MNG(0x024), NLD(0x025), NOR(0x026), POL(0x027),           RO(0x029),
    RUS(0x02A), SMR(0x02B), SRB(0x02C), SVK(0x02D), SVN(0x02E), SWE(0x02F), TJK(0x030), TKM(0x031),  KR(0x032), UZB(0x033);

    companion object {
        private val countriesMap = HashMap<Int, CountryEnum>()

        init {
            values().forEach {
                countriesMap[it.value] = it
            }
        }

        /**
         * Returns null for any number no constant carries, such as 0x028 or anything above 0x033,
         * while 0 resolves to USER_SETTINGS.
         */
        fun valueOf(countryNumber: Int): CountryEnum? {
            return countriesMap[countryNumber]
        }
    }
}
