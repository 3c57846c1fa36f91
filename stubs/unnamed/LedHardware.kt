// Stands in for the LED hardware behind the Rockchip, iiyama and ProDVX panels: each keeps the events it is sent.
package unnamed

open class LedHardware : Repository {
    val sent = mutableListOf<LedEvent>()

    override suspend fun onEvent(event: LedEvent) {
        sent += event
    }
}

class RockchipLedController : LedHardware()

class IiyamaLedController : LedHardware()

class LedController : LedHardware()
