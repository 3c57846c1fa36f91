/*
 * Walks the table's metadata as 64-bit words of eight control bytes; for each byte below 128, it
 * records that slot's index in the sink and passes the matching element to the receiver.
 */
package unnamed

class TableScanLambda(
    private val tableRef: Table,
    private val sinkRef: Sink,
) {

    suspend operator fun invoke(receiver: SlotConsumer) {
        val metadata = tableRef.storage.metadata
        val groupCount = metadata.size
        // The final metadata word is never scanned, and fewer than two words means nothing is
        // visited.
        val lastGroup = groupCount - 2
        if (lastGroup < 0) return

        var group = 0
        while (true) {
            var controlBits = metadata[group]

            // fast empty-check
            if (controlBits.inv().shl(7) and controlBits and 0x8080808080808080UL.toLong() == 0x8080808080808080UL.toLong()) {
                if (group != lastGroup) {
                    group++
                    continue
                }
                return
            }

            // the last group is scanned with one slot fewer
            val slotLimit = 8 - ((group - lastGroup).inv() ushr 31)
            for (slot in 0 until slotLimit) {
                val ctrlByte = (controlBits and 0xFF)
                if (ctrlByte < 128) {
                    val globalIndex = (group shl 3) + slot

                    sinkRef.index = globalIndex

                    val entry = tableRef.storage.elements[globalIndex]
                    receiver.accept(entry)
                }
                controlBits = controlBits shr 8
            }

            // Only the last group has a limit of 7, so the scan ends after it.
            if (slotLimit != 8) return
            if (group != lastGroup) {
                group++
                continue
            }

            break
        }
    }

}
