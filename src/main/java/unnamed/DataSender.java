package unnamed;

public final class DataSender<T> implements MessageSender<T> {
  public final TransportContext transportContext;
  public final String transportName;
  public final Encoding encoding;
  public final Function3<T, byte[]> transformer;
  public final Transport transport;

  public DataSender(
      TransportContext transportContext,
      String transportName,
      Encoding encoding,
      Function3<T, byte[]> transformer,
      Transport transport) {
    this.transportContext = transportContext;
    this.transportName = transportName;
    this.encoding = encoding;
    this.transformer = transformer;
    this.transport = transport;
  }

  @Override
  public void send(Message2<T> message) {
    sendWithCallback(message, transportCallback -> {});
  }

  public void sendWithCallback(Message2<T> message, TransportCallback callback) {
    transport.send(
        EventBuilder.builder()
            .setTransportContext(transportContext)
            .setEvent(message)
            .setTransportName(transportName)
            .setTransformer(transformer)
            .setEncoding(encoding)
            .build(),
        callback);
  }
}
