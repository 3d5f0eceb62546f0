// id=name;seconds;type;width;height (0 = the default applet size)
601=The OSI model: layers;60;1;0;0
602=Cabling: twisted pair;60;1;0;0
603=Routers: routing table;60;1;0;0
604=Subnets: mask;60;1;0;0
