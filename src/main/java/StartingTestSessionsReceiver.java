class StartingTestSessionsReceiver extends StartingTestSessions {

    public StartingTestSessionsReceiver() {
    }

    public void create_Datagram_StartingTestSessions(byte[] buffer) {
        // Creates a StartingTestSessions from a buffer of bytes
        this.type = buffer[0];
        System.arraycopy(buffer, 1, this.unused, 0, 15);
        System.arraycopy(buffer, 16, this.integrityZeroPadding, 0, 16);

    }

}
