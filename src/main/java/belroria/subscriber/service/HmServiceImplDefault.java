/*
 * Plain HmService that holds a name, a label, a cost, metering, a unit size and a unit type, each
 * set by its own setter. Only name and label can be read back through the interface.
 */
package belroria.subscriber.service;

public class HmServiceImplDefault implements HmService {

	String _name;
	double _cost;
	int _metered;
	int _unitSize;
	String _unitType;
	String _label;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setCost(double cost) {
		_cost = cost;
	}

	public void setMetered(int metered) {
		_metered = metered;
	}

	public void setUnitSize(int unitSize) {
		_unitSize = unitSize;
	}

	public void setUnitType(String unitType) {
		_unitType = unitType;
	}

	public String getLabel() {
		return _label;
	}

	public void setLabel(String label) {
		_label = label;
	}
}
