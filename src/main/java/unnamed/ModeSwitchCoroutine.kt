/*
 * Kind 0 waits for the ready gate, then collects config changes. Any other kind returns an
 * existing error status; otherwise it prepares and switches mode, turning a preparation exception
 * into a Failure.
 */
package unnamed

suspend fun modeSwitchCoroutine(migrations: Migrations, kind: Byte): Any? {
    if (kind == 0.toByte()) {
        (migrations.readyGate.gate as SuspendGate).await()
        val fetcher = ResponseFetcher.fetch(migrations.config().changes, -1)
        fetcher.collect(Tracer(migrations, 1.toByte()))
        return Unit
    } else if (migrations.status.current() is Errors) {
        return migrations.status.current()
    } else {
        try {
            migrations.prepare()
        } catch (e: Throwable) {
            return Failure(e, -1)
        }
        return migrations.switchMode(false) as ModeResult
    }
}
