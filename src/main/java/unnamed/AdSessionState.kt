package unnamed

/** Whether a start ad is owed to the next activity that resumes. */
object AdSessionState {
    /**
     * Held in memory only, so it resets to false with the process.
     */
    private var pending = false

    fun setPending(pending: Boolean) {
        this.pending = pending
    }

    fun isPending(): Boolean = pending
}
